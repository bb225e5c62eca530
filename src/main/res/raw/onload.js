/* onload: placeholder until the web client is written */
