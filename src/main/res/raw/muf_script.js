/* muf_script: placeholder until the web client is written */
