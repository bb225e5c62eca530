/* jquery_pop: placeholder until the web client is written */
