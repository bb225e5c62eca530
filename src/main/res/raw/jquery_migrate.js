/* jquery_migrate: placeholder until the web client is written */
