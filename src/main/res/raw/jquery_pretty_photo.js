/* jquery_pretty_photo: placeholder until the web client is written */
