/*
 * WiFi File Explorer: $.pop() (R.raw.jquery_pop) turns each div.pop of the list into a small
 * menu: a button that shows or hides its div.pop_content. One menu is open at a time; a click
 * elsewhere closes it.
 */
(function ($) {
	"use strict";

	$.pop = function () {
		$("div.pop").not(".pop_ready").addClass("pop_ready").each(function () {
			var pop = $(this);
			$("<span class='pop_toggle' title='Actions'>&#9662;</span>").prependTo(pop).click(function (e) {
				var open = pop.hasClass("active");
				$("div.pop.active").removeClass("active");
				pop.toggleClass("active", !open);
				e.stopPropagation();
			});
		});
		$(document).off("click.pop").on("click.pop", function () {
			$("div.pop.active").removeClass("active");
		});
	};
}(jQuery));
