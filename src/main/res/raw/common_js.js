/*
 * WiFi File Explorer: the functions that the pages of WebServer call (R.raw.common_js). It loads
 * before jQuery, so it uses the plain DOM.
 */

// An absolute path from the server's root when prependRoot is set, else the url as given.
function rootUrl(url, prependRoot) {
	return prependRoot && url.charAt(0) !== "/" ? "/" + url : url;
}

// Follows url (delete, unzip) once the user agrees.
function confirmAction(message, url, prependRoot) {
	if (confirm(message)) {
		window.location.href = rootUrl(url, prependRoot);
	}
}

// Asks for a name (rename, copy destination, new folder) and follows url with key=answer.
function promptQuery(message, defaultValue, url, key, prependRoot) {
	var value = prompt(message, decodeText(defaultValue));
	if (value === null || trim(value) === "") {
		return;
	}
	url = rootUrl(url, prependRoot);
	window.location.href = url + (url.indexOf("?") === -1 ? "?" : "&") + key + "=" + encodeURIComponent(trim(value));
}

function decodeText(text) {
	try {
		return decodeURIComponent(text);
	} catch (e) {
		return text;
	}
}

function trim(text) {
	return text.replace(/^\s+|\s+$/g, "");
}

// The names of the checked boxes of the multi-select form (list rows, or tree nodes in mode 41).
function checkedNames(form) {
	var names = [], boxes = form ? form.getElementsByTagName("input") : [];
	for (var i = 0; i < boxes.length; i++) {
		var box = boxes[i];
		if (box.type === "checkbox" && box.checked && box.name && box.name !== "selectAll") {
			names.push(box.name);
		}
	}
	return names;
}

function isAnyChecked() {
	return checkedNames(document.multiSelect).length > 0;
}

// Sets the multi-select form to post the checked names (field fileNames, joined by ':') to
// url?key=value; the page then submits it.
function setMultiSelect(url, key, value) {
	var form = document.multiSelect;
	form.fileNames.value = checkedNames(form).join(":");
	form.action = url + "?" + key + "=" + value;
}

// The page submits the form right after the set-up call: a refused question makes that one
// submit do nothing.
function skipNextSubmit(form) {
	form.submit = function () {
		delete form.submit;
	};
}

function setMultiSelectConfirm(message, url, key, value) {
	if (confirm(message)) {
		setMultiSelect(url, key, value);
	} else {
		skipNextSubmit(document.multiSelect);
	}
}

// Copy of the checked names: asks for the destination folder, sent as nameKey.
function setMultiSelectPromptQuery(message, defaultValue, url, key, value, nameKey) {
	var answer = prompt(message, decodeText(defaultValue));
	if (answer === null || trim(answer) === "") {
		skipNextSubmit(document.multiSelect);
		return;
	}
	setMultiSelect(url, key, value + "&" + nameKey + "=" + encodeURIComponent(trim(answer)));
}

// The select-all box of the list checks or clears every row.
function setCheckAll() {
	var form = document.multiSelect, on = form.selectAll.checked, boxes = form.getElementsByTagName("input");
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].className === "chkbox") {
			boxes[i].checked = on;
		}
	}
}

// The search form is sent only with something to look for.
function setSearchFiles() {
	return trim(document.searchFiles.search.value) !== "";
}

// Upload form: with "overwrite" ticked, the post carries key=value (action 6 overwrites).
function setOverwrite(key, value) {
	var form = document.uploadFile;
	var base = form.getAttribute("action").split("?")[0];
	form.action = form.overwrite && form.overwrite.checked ? base + "?" + key + "=" + value : base;
}

function setCookie(name, value) {
	document.cookie = name + "=" + value + "; path=/";
}

function showTreeview() {
	setCookie("treeview", "1");
	window.location.reload();
}

function hideTreeview() {
	setCookie("treeview", "0");
	window.location.reload();
}

// Logout: removes the cookie named name, or holding the value name, then goes home.
function deleteCookie(name) {
	var cookies = document.cookie.split(";");
	for (var i = 0; i < cookies.length; i++) {
		var pair = cookies[i].split("="), key = trim(pair[0]), value = trim(pair.slice(1).join("="));
		if (key === name || value === name) {
			document.cookie = key + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT; path=/";
		}
	}
	window.location.href = "/";
}

// GETs an XML answer of the server and hands its document to done.
function requestXML(url, done, failed) {
	var xhr = new XMLHttpRequest();
	xhr.open("GET", url, true);
	xhr.onreadystatechange = function () {
		if (xhr.readyState !== 4) {
			return;
		}
		if (xhr.status === 200 && xhr.responseXML) {
			done(xhr.responseXML);
		} else if (failed) {
			failed();
		}
	};
	xhr.send(null);
}

function xmlValue(xml, tag) {
	var nodes = xml.getElementsByTagName(tag);
	return nodes.length ? nodes[0].textContent : "";
}

// A folder's size: the link that asked is replaced by the answer.
function sendDirectorySizeRequest(url) {
	var links = document.getElementsByTagName("a"), link = null;
	for (var i = 0; i < links.length && !link; i++) {
		var href = links[i].getAttribute("href") || "";
		if (href.indexOf("sendDirectorySizeRequest") !== -1 && href.indexOf(url) !== -1) {
			link = links[i];
		}
	}
	requestXML(url, function (xml) {
		var size = xmlValue(xml, "SIZE");
		if (link && link.parentNode) {
			link.parentNode.replaceChild(document.createTextNode(size), link);
		} else {
			alert(size);
		}
	});
}

// A bar image (class progress) filled to percent.
function setProgress(img, percent) {
	if (img) {
		img.style.backgroundPosition = (0 - Math.round(1.23 * (100 - percent))) + "px 0pt";
	}
}

function setText(id, text) {
	var el = document.getElementById(id);
	if (el) {
		el.innerHTML = "";
		el.appendChild(document.createTextNode(text));
	}
}

// Upload progress, polled from url until 100 or until the page is left.
function pollingProgressStart(url) {
	var img = document.getElementById("doob_prog");
	if (img) {
		img.style.visibility = "visible";
	}
	setProgress(img, 0);
	var poll = function () {
		requestXML(url, function (xml) {
			var percent = parseInt(xmlValue(xml, "PROGRESS"), 10) || 0;
			setProgress(img, percent);
			if (percent < 100) {
				setTimeout(poll, 1000);
			}
		});
	};
	setTimeout(poll, 500);
}

// Battery and Wi-Fi figures of the stats box.
function loadStats() {
	var stats = [["doob_batt", "doob_batt_remaining", "x99_fentetor_batt_remaining.xml", "BATTREMAINING"],
		["doob_wifi", "doob_wifi_strength", "x99_fentetor_wifi_signal_strength.xml", "WIFISIGNALSTRENTH"]];
	for (var i = 0; i < stats.length; i++) {
		(function (img, label, url, tag) {
			if (!img) {
				return;
			}
			requestXML("/x99_fentetor_res/" + url, function (xml) {
				var value = xmlValue(xml, tag), percent = parseInt(value, 10);
				setProgress(img, isNaN(percent) ? 0 : percent);
				setText(label, isNaN(percent) ? "N/A" : percent + "%");
			});
		}(document.getElementById(stats[i][0]), stats[i][1], stats[i][2], stats[i][3]));
	}
}

if (document.addEventListener) {
	document.addEventListener("DOMContentLoaded", loadStats, false);
}
