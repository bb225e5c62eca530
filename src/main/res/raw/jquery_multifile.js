/* jquery_multifile: placeholder until the web client is written */
