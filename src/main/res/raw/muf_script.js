/*
 * WiFi File Explorer: the multi-file upload of the list page (R.raw.muf_script). Files chosen in or
 * dropped on #drop of form#upload are posted one by one (blueimp fileupload) to the folder, with
 * action=6 when "overwrite" is ticked; a knob shows each one's progress and the list is reloaded
 * when all are done. Past the free limit (#notPro) the form leads to the upgrade page instead.
 */
$(function () {
	"use strict";

	var form = $("#upload"), list = form.find("ul").first(), failed = false;
	if (!form.length || !$("#drop").length || !$.fn.fileupload) {
		return;
	}

	function formatSize(bytes) {
		if (bytes >= 1073741824) { return (bytes / 1073741824).toFixed(2) + " GB"; }
		if (bytes >= 1048576) { return (bytes / 1048576).toFixed(2) + " MB"; }
		return (bytes / 1024).toFixed(2) + " KB";
	}

	$("#drop a").click(function () {
		$(this).parent().find("input[type=file]").click();
	});

	form.fileupload({
		dropZone: $("#drop"),
		fileInput: $("#drop input[type=file]"),
		add: function (e, data) {
			if ($("#notPro").length) {
				window.location.href = form.attr("action");
				return;
			}
			var base = form.attr("action").split("?")[0];
			data.url = form.find("input[name=overwriteMUF]").is(":checked") ? base + "?action=6" : base;
			var item = $("<li class='working'><input type='text' value='0' data-width='48' data-height='48'" +
				" data-fgColor='#FFA81E' data-bgColor='#3e4043' data-readOnly='1'><p></p><span></span></li>");
			item.find("p").text(data.files[0].name).append($("<i></i>").text(formatSize(data.files[0].size)));
			data.context = item.appendTo(list);
			item.find("input").knob();
			var xhr = data.submit();
			item.find("span").click(function () {
				if (item.hasClass("working")) { xhr.abort(); }
				item.remove();
			});
		},
		progress: function (e, data) {
			var percent = parseInt(data.loaded / data.total * 100, 10);
			data.context.find("input").val(percent).change();
		},
		done: function (e, data) {
			data.context.removeClass("working");
		},
		fail: function (e, data) {
			failed = true;
			data.context.removeClass("working").addClass("error");
		},
		stop: function () {
			if (!failed) { window.location.reload(); }
		}
	});

	$(document).on("drop dragover", function (e) {
		e.preventDefault();
	});
});
