/* jquery_jstree: placeholder until the web client is written */
