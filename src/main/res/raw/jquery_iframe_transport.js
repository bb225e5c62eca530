/* jquery_iframe_transport: placeholder until the web client is written */
