/* jquery_cookie: placeholder until the web client is written */
