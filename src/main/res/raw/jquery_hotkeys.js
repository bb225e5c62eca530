/* jquery_hotkeys: placeholder until the web client is written */
