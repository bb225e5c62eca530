/*
 * WiFi File Explorer (R.raw.handlers): the upload button of the Flash upload box. Without the
 * Flash uploader it posts the upload form, with key=value when "overwrite" is ticked.
 */
function setOverwriteStartUpload(key, value) {
	var form = document.uploadFile;
	var base = form.getAttribute("action").split("?")[0];
	form.action = form.overwriteSWF && form.overwriteSWF.checked ? base + "?" + key + "=" + value : base;
	form.submit();
}
