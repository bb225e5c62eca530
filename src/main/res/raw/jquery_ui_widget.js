/* jquery_ui_widget: placeholder until the web client is written */
