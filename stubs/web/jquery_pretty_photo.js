/*
 * Stand-in for prettyPhoto (npm serves no prettyPhoto), served as R.raw.jquery_pretty_photo. It holds
 * what the pages call: $("a[rel^='prettyPhoto']").prettyPhoto(settings) opens the clicked picture
 * among the links of the same rel, and $.prettyPhoto.open(images, titles, descriptions) opens a
 * list of pictures. The viewer has previous, next, close, the arrow and Esc keys, and a slideshow
 * (settings.slideshow, in ms).
 */
(function ($) {
	"use strict";

	var settings = { slideshow: false, theme: "pp_default" };
	var items = [], index = 0, timer = null, overlay = null, holder = null;

	function stopSlideshow() {
		if (timer) { clearInterval(timer); timer = null; }
		if (holder) { holder.find(".pp_play").text("Play"); }
	}

	function show(i) {
		index = (i + items.length) % items.length;
		var item = items[index];
		holder.find("img.pp_full").attr({ src: item.image, alt: item.title });
		holder.find(".pp_title").text(item.title);
		holder.find(".pp_description").text(item.description);
		holder.find(".currentTextHolder").text((index + 1) + "/" + items.length);
		holder.find(".pp_previous, .pp_next, .pp_play").toggle(items.length > 1);
	}

	function build() {
		overlay = $("<div class='pp_overlay'></div>").appendTo("body").click(close);
		holder = $("<div class='pp_pic_holder'>" +
			"<div class='pp_title'></div><img class='pp_full'>" +
			"<div class='pp_description'></div>" +
			"<div class='pp_nav'><a class='pp_previous'>&lt;</a><span class='currentTextHolder'></span>" +
			"<a class='pp_next'>&gt;</a><a class='pp_play'>Play</a><a class='pp_close'>Close</a></div>" +
			"</div>").addClass(settings.theme).appendTo("body");
		holder.find(".pp_previous").click(function () { stopSlideshow(); show(index - 1); });
		holder.find(".pp_next").click(function () { stopSlideshow(); show(index + 1); });
		holder.find(".pp_close").click(close);
		holder.find(".pp_play").toggle(!!settings.slideshow).click(function () {
			if (timer) { stopSlideshow(); return; }
			$(this).text("Pause");
			timer = setInterval(function () { show(index + 1); }, settings.slideshow);
		});
		$(document).on("keydown.prettyphoto", function (e) {
			if (e.keyCode === 27) { close(); } else if (e.keyCode === 37) { show(index - 1); } else if (e.keyCode === 39) { show(index + 1); }
		});
	}

	function close() {
		stopSlideshow();
		$(document).off("keydown.prettyphoto");
		if (overlay) { overlay.remove(); holder.remove(); overlay = holder = null; }
	}

	$.prettyPhoto = {
		open: function (images, titles, descriptions, start) {
			images = $.isArray(images) ? images : [images];
			titles = $.isArray(titles) ? titles : [titles];
			descriptions = $.isArray(descriptions) ? descriptions : [descriptions];
			items = $.map(images, function (image, i) {
				return { image: image, title: titles[i] || "", description: descriptions[i] || "" };
			});
			if (!items.length) { return; }
			if (!holder) { build(); }
			show(start || 0);
		},
		close: close
	};

	$.fn.prettyPhoto = function (options) {
		$.extend(settings, options);
		var links = this;
		links.off("click.prettyphoto").on("click.prettyphoto", function () {
			var rel = $(this).attr("rel");
			var group = rel.indexOf("[") === -1 ? $(this) : links.filter(function () { return $(this).attr("rel") === rel; });
			$.prettyPhoto.open(
				group.map(function () { return $(this).attr("href"); }).get(),
				group.map(function () { return $(this).attr("title") || $(this).find("img").attr("alt") || ""; }).get(),
				[], group.index(this));
			return false;
		});
		return this;
	};
}(jQuery));
