/*
 * WiFi File Explorer (R.raw.onload): the Flash uploader (SWFUpload) that this page's upload box was
 * made for is not available, so on load the box shows its plain form (#divAlternateContent).
 */
$(function () {
	$("#divSWFUploadUI").hide();
	$("#divAlternateContent").show();
});
