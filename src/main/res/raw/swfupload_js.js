/* swfupload_js: placeholder until the web client is written */
