/* WiFi File Explorer (R.raw.fileprogress): the Flash uploader's progress rows; no page calls it. */
