/* jquery_fileupload: placeholder until the web client is written */
