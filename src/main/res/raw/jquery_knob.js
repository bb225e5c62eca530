/* jquery_knob: placeholder until the web client is written */
