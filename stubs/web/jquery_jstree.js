/*
 * Stand-in for jsTree 1.0, served as R.raw.jquery_jstree. The pages pass jsTree 1.0 options and npm
 * serves only 3.x, so this holds just what the pages use: core.initially_open, html_data (data and
 * ajax), themes.url, types (icons by rel), cookies (open nodes kept), checkbox with real checkboxes,
 * dnd (drag_check, drag_finish for .jstree-draggable links) and crrm.move.check_move with the
 * "move_node.jstree" event for nodes dragged inside the tree.
 */
(function ($) {
	"use strict";

	function Tree(box, s) {
		this.box = box;
		this.s = s;
		this.plugins = s.plugins || [];
		this.pending = {};
		var self = this, ids = (s.core && s.core.initially_open) || [];
		if (this.has("cookies") && $.cookie && $.cookie("jstree_open")) {
			ids = ids.concat($.cookie("jstree_open").split(","));
		}
		$.each(ids, function (i, id) { if (id) { self.pending[id] = true; } });
		if (this.has("themes") && s.themes && s.themes.url &&
				!$("link[href='" + s.themes.url + "']").length) {
			$("<link rel='stylesheet' type='text/css'>").attr("href", s.themes.url).appendTo("head");
		}
		box.addClass("jstree jstree-default").html("<ul>" + ((s.html_data && s.html_data.data) || "") + "</ul>");
		box.on("click", "ins.jstree-toggle", function () { self.toggle($(this).parent()); });
		this.prepare(box.children("ul"));
		if (this.has("dnd")) { this.dnd(); }
	}

	Tree.prototype.has = function (plugin) { return $.inArray(plugin, this.plugins) !== -1; };

	// Adds the toggle, the type icon and (checkbox plugin) a real checkbox to each new node.
	Tree.prototype.prepare = function (ul) {
		var self = this, s = this.s, types = (s.types && s.types.types) || {};
		ul.children("li").each(function () {
			var li = $(this), a = li.children("a").first(), type = types[li.attr("rel")] || types["default"];
			if (!li.hasClass("jstree-closed") && !li.hasClass("jstree-open")) { li.addClass("jstree-leaf"); }
			li.prepend("<ins class='jstree-toggle'>&nbsp;</ins>");
			var icon = $("<ins class='jstree-icon'>&nbsp;</ins>").prependTo(a);
			if (type && type.icon && type.icon.image) { icon.css("background-image", "url('" + type.icon.image + "')"); }
			if (self.has("checkbox") && s.checkbox && s.checkbox.real_checkboxes) {
				var nv = s.checkbox.real_checkboxes_names ? s.checkbox.real_checkboxes_names(li) : [li.attr("id"), 1];
				$("<input type='checkbox' class='jstree-real-checkbox'>").attr("name", nv[0]).val(nv[1]).insertBefore(a);
			}
		});
		ul.children("li").each(function () {
			if (self.pending[this.id]) { self.open($(this)); }
		});
	};

	Tree.prototype.toggle = function (li) {
		if (li.hasClass("jstree-open")) { this.close(li); } else if (li.hasClass("jstree-closed")) { this.open(li); }
	};

	Tree.prototype.open = function (li) {
		var self = this, ajax = this.s.html_data && this.s.html_data.ajax;
		if (li.hasClass("jstree-loading")) { return; }
		if (li.children("ul").length || !ajax) {
			li.removeClass("jstree-closed").addClass("jstree-open");
			this.save();
			return;
		}
		li.addClass("jstree-loading");
		$.ajax({
			url: ajax.url,
			data: ajax.data ? ajax.data.call(this, li) : {},
			dataType: "html",
			cache: false
		}).done(function (html) {
			li.removeClass("jstree-loading jstree-closed");
			if ($.trim(html) === "") {
				li.addClass("jstree-leaf");
			} else {
				li.addClass("jstree-open");
				self.prepare($("<ul></ul>").html(html).appendTo(li));
			}
			self.save();
		}).fail(function () {
			li.removeClass("jstree-loading");
		});
	};

	Tree.prototype.close = function (li) {
		li.removeClass("jstree-open").addClass("jstree-closed");
		this.save();
	};

	// cookies plugin: the open nodes are reopened on the next page
	Tree.prototype.save = function () {
		if (!this.has("cookies") || !$.cookie) { return; }
		var ids = this.box.find("li.jstree-open").map(function () { return this.id; }).get();
		$.cookie("jstree_open", ids.join(","), (this.s.cookies && this.s.cookies.cookie_options) || {});
	};

	// Drags a .jstree-draggable link of the page, or a node of the tree (crrm), onto a tree node.
	Tree.prototype.dnd = function () {
		var self = this, s = this.s, drag = null, helper = null;

		function target(e) {
			var el = document.elementFromPoint(e.clientX, e.clientY);
			var li = el && $(el).closest("li");
			return li && li.length && $.contains(self.box[0], li[0]) ? li : null;
		}

		function allowed(d, li) {
			if (!li) { return false; }
			if (d.node) {
				var check = s.crrm && s.crrm.move && s.crrm.move.check_move;
				return li[0] !== d.node[0] && !$.contains(d.node[0], li[0]) && (!check || check.call(self, self.move(d.node, li)));
			}
			var r = s.dnd && s.dnd.drag_check ? s.dnd.drag_check.call(self, { o: d.o, r: li }) : { inside: true };
			return !!(r && r.inside);
		}

		function start(e, o, node) {
			if (e.which !== 1) { return; }
			e.preventDefault();
			drag = { o: o, node: node, x: e.pageX, y: e.pageY, moving: false };
		}

		$(document).on("mousedown", ".jstree-draggable", function (e) {
			var a = $(e.target).closest("a");
			start(e, (a.length ? a : $(this).find("a").first())[0], null);
		});
		this.box.on("mousedown", "li > a", function (e) {
			if (self.has("crrm")) { start(e, this, $(this).parent()); }
		});
		$(document).on("mousemove", function (e) {
			if (!drag) { return; }
			if (!drag.moving && Math.abs(e.pageX - drag.x) + Math.abs(e.pageY - drag.y) < 6) { return; }
			drag.moving = true;
			if (!helper) { helper = $("<div id='jstree-dnd-helper'></div>").text($(drag.o).text()).appendTo("body"); }
			helper.css({ left: e.pageX + 12, top: e.pageY + 8 });
			self.box.find(".jstree-drop-ok").removeClass("jstree-drop-ok");
			var li = target(e), ok = allowed(drag, li);
			if (ok) { li.children("a").addClass("jstree-drop-ok"); }
			helper.toggleClass("jstree-dnd-ok", ok);
		});
		$(document).on("mouseup", function (e) {
			if (!drag) { return; }
			var d = drag, li = d.moving ? target(e) : null;
			drag = null;
			if (helper) { helper.remove(); helper = null; }
			self.box.find(".jstree-drop-ok").removeClass("jstree-drop-ok");
			if (!d.moving || !allowed(d, li)) { return; }
			if (d.node) {
				self.box.trigger("move_node.jstree", [{ rslt: self.move(d.node, li), inst: self }]);
			} else if (s.dnd && s.dnd.drag_finish) {
				s.dnd.drag_finish.call(self, { o: d.o, r: li });
			}
		});
	};

	Tree.prototype.move = function (node, li) {
		var op = node.parent().closest("li");
		return { o: node, r: li, p: "inside", np: li, op: op.length ? op : this.box };
	};

	$.fn.jstree = function (settings) {
		return this.each(function () { new Tree($(this), settings || {}); });
	};
}(jQuery));
