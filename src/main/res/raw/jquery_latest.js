/* jquery_latest: placeholder until the web client is written */
