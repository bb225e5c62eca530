package com.fentetor.Web;

import com.fentetor.Fentetor.R;
import java.io.IOException;
import org.apache.http.HttpException;
import org.apache.http.impl.DefaultHttpServerConnection;

public class WebServer extends Thread
{
	// Serves a bundled resource or a dynamic response for the given path; returns false if the path is not handled here.
	protected boolean handleGetRequest(DefaultHttpServerConnection serverConnection, String uri, QueryManager qm)
			throws IOException, HttpException
	{
		boolean result = true;

		if (uri.contains("/x99_fentetor_res/x99_fentetor_common_css_v1.css"))
			// common css file
			sendResourceContent(serverConnection, R.raw.common_css, "text/css", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_common_js_v1.js"))
			// common js file
			sendResourceContent(serverConnection, R.raw.common_js, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_latest.js"))
			// jquery js file
			sendResourceContent(serverConnection, R.raw.jquery_latest, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_migrate.js"))
			// jquery js file
			sendResourceContent(serverConnection, R.raw.jquery_migrate, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_multifile.js"))
			// jquery multifile js file
			sendResourceContent(serverConnection, R.raw.jquery_multifile, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_swfupload.css"))
			// swfupload css file
			sendResourceContent(serverConnection, R.raw.swfupload_css, "text/css", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_swfupload.js"))
			// swfupload js file
			sendResourceContent(serverConnection, R.raw.swfupload_js, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_swfupload.swfobject.js"))
			sendResourceContent(serverConnection, R.raw.swfupload_swfobject_js, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_swfupload.queue.js"))
			sendResourceContent(serverConnection, R.raw.swfupload_queue_js, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_fileprogress.js"))
			sendResourceContent(serverConnection, R.raw.fileprogress, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_handlers.js"))
			sendResourceContent(serverConnection, R.raw.handlers, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_swfupload.swf"))
			// swfupload swf file
			sendResourceContent(serverConnection, R.raw.swfupload_swf, "application/x-shockwave-flash", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_muf_style.css"))
			// jquery multifile css file
			sendResourceContent(serverConnection, R.raw.muf_style, "text/css", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_muf_border_image.png"))
			// jquery multifile border png file
			sendResourceContent(serverConnection, R.raw.muf_border_image, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_muf_icons.png"))
			// jquery multifile icons png file
			sendResourceContent(serverConnection, R.raw.muf_icons, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_fileupload.js"))
			sendResourceContent(serverConnection, R.raw.jquery_fileupload, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_iframe_transport.js"))
			sendResourceContent(serverConnection, R.raw.jquery_iframe_transport, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_knob.js"))
			sendResourceContent(serverConnection, R.raw.jquery_knob, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_ui_widget.js"))
			sendResourceContent(serverConnection, R.raw.jquery_ui_widget, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_muf_script.js"))
			sendResourceContent(serverConnection, R.raw.muf_script, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_onload.js"))
			sendResourceContent(serverConnection, R.raw.onload, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_cancelbutton.gif"))
			sendResourceContent(serverConnection, R.raw.cancelbutton, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_pretty_photo.css"))
			sendResourceContent(serverConnection, R.raw.pretty_photo, "text/css", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_pretty_photo.js"))
			sendResourceContent(serverConnection, R.raw.jquery_pretty_photo, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_cookie.js"))
			sendResourceContent(serverConnection, R.raw.jquery_cookie, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_hotkeys.js"))
			sendResourceContent(serverConnection, R.raw.jquery_hotkeys, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_jstree.js"))
			sendResourceContent(serverConnection, R.raw.jquery_jstree, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/themes/default/d2.gif"))
			sendResourceContent(serverConnection, R.raw.d2, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/themes/default/d1.png"))
			sendResourceContent(serverConnection, R.raw.d1, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/themes/default/style.css"))
			sendResourceContent(serverConnection, R.raw.style, "text/css", true);
		else if (uri.contains("/x99_fentetor_res/themes/default/throbber.gif"))
			sendResourceContent(serverConnection, R.raw.throbber, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/dark_rounded/btnNext.png"))
			sendResourceContent(serverConnection, R.raw.dark_rounded_btn_next, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_rounded/btnPrevious.png"))
			sendResourceContent(serverConnection, R.raw.dark_rounded_btn_previous, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_rounded/contentPattern.png"))
			sendResourceContent(serverConnection, R.raw.dark_rounded_content_pattern, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_rounded/default_thumbnail.gif"))
			sendResourceContent(serverConnection, R.raw.dark_rounded_default_thumbnail, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/dark_rounded/loader.gif"))
			sendResourceContent(serverConnection, R.raw.dark_rounded_loader, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/dark_rounded/sprite.png"))
			sendResourceContent(serverConnection, R.raw.dark_rounded_sprite, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_square/btnNext.png"))
			sendResourceContent(serverConnection, R.raw.dark_square_btn_next, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_square/btnPrevious.png"))
			sendResourceContent(serverConnection, R.raw.dark_square_btn_previous, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_square/contentPattern.png"))
			sendResourceContent(serverConnection, R.raw.dark_square_content_pattern, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/dark_square/default_thumbnail.gif"))
			sendResourceContent(serverConnection, R.raw.dark_square_default_thumbnail, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/dark_square/loader.gif"))
			sendResourceContent(serverConnection, R.raw.dark_square_loader, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/dark_square/sprite.png"))
			sendResourceContent(serverConnection, R.raw.dark_square_sprite, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/default/default_thumb.png"))
			sendResourceContent(serverConnection, R.raw.default_default_thumb, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/default/loader.gif"))
			sendResourceContent(serverConnection, R.raw.default_loader, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/default/sprite.png"))
			sendResourceContent(serverConnection, R.raw.default_sprite, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/default/sprite_next.png"))
			sendResourceContent(serverConnection, R.raw.default_sprite_next, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/default/sprite_prev.png"))
			sendResourceContent(serverConnection, R.raw.default_sprite_prev, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/default/sprite_x.png"))
			sendResourceContent(serverConnection, R.raw.default_sprite_x, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/default/sprite_y.png"))
			sendResourceContent(serverConnection, R.raw.default_sprite_y, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/btnNext.png"))
			sendResourceContent(serverConnection, R.raw.facebook_bt_previous, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/btnPrevious.png"))
			sendResourceContent(serverConnection, R.raw.facebook_btn_next, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/contentPatternRight.png"))
			sendResourceContent(serverConnection, R.raw.facebook_conten_pattern_right, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/contentPatternBottom.png"))
			sendResourceContent(serverConnection, R.raw.facebook_content_pattern_bottom, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/contentPatternLeft.png"))
			sendResourceContent(serverConnection, R.raw.facebook_content_pattern_left, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/contentPatternTop.png"))
			sendResourceContent(serverConnection, R.raw.facebook_content_pattern_top, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/facebook/default_thumbnail.gif"))
			sendResourceContent(serverConnection, R.raw.facebook_default_thumbnail, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/facebook/loader.gif"))
			sendResourceContent(serverConnection, R.raw.facebook_loader, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/facebook/sprite.png"))
			sendResourceContent(serverConnection, R.raw.facebook_sprite, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/light_rounded/btnNext.png"))
			sendResourceContent(serverConnection, R.raw.light_rounded_btn_next, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/light_rounded/btnPrevious.png"))
			sendResourceContent(serverConnection, R.raw.light_rounded_btn_previous, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/light_rounded/default_thumbnail.gif"))
			sendResourceContent(serverConnection, R.raw.light_rounded_default_thumbnail, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/light_rounded/loader.gif"))
			sendResourceContent(serverConnection, R.raw.light_rounded_loader, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/light_rounded/sprite.png"))
			sendResourceContent(serverConnection, R.raw.light_rounded_sprite, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/light_square/btnNext.png"))
			sendResourceContent(serverConnection, R.raw.light_square_btn_next, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/light_square/btnPrevious.png"))
			sendResourceContent(serverConnection, R.raw.light_square_btn_previous, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/light_square/default_thumbnail.gif"))
			sendResourceContent(serverConnection, R.raw.light_square_default_thumbnail, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/light_square/loader.gif"))
			sendResourceContent(serverConnection, R.raw.light_square_loader, "image/gif", true);
		else if (uri.contains("/x99_fentetor_res/light_square/sprite.png"))
			sendResourceContent(serverConnection, R.raw.light_square_sprite, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_pop.css"))
			sendResourceContent(serverConnection, R.raw.pop, "text/css", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_jquery_pop.js"))
			sendResourceContent(serverConnection, R.raw.jquery_pop, "application/javascript", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_asc.png"))
			sendResourceContent(serverConnection, R.raw.asc, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_desc.png"))
			sendResourceContent(serverConnection, R.raw.desc, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_csv.png"))
			sendResourceContent(serverConnection, R.raw.csv, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_excel.png"))
			sendResourceContent(serverConnection, R.raw.excel, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_film.png"))
			sendResourceContent(serverConnection, R.raw.film, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_folder.png"))
			sendResourceContent(serverConnection, R.raw.folder, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_music.png"))
			sendResourceContent(serverConnection, R.raw.music, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_camera.png"))
			sendResourceContent(serverConnection, R.raw.camera_mode, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_tree_dark.png"))
			sendResourceContent(serverConnection, R.raw.tree_dark, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_overview.png"))
			sendResourceContent(serverConnection, R.raw.overview, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_page.png"))
			sendResourceContent(serverConnection, R.raw.page, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_pdf.png"))
			sendResourceContent(serverConnection, R.raw.pdf, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_picture.png"))
			sendResourceContent(serverConnection, R.raw.picture, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_playlist.png"))
			sendResourceContent(serverConnection, R.raw.playlist, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_powerpoint.png"))
			sendResourceContent(serverConnection, R.raw.powerpoint, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_web.png"))
			sendResourceContent(serverConnection, R.raw.web, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_word.png"))
			sendResourceContent(serverConnection, R.raw.word, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_zip.png"))
			sendResourceContent(serverConnection, R.raw.zip, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_compress.png"))
			sendResourceContent(serverConnection, R.raw.compress, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_uncompress.png"))
			sendResourceContent(serverConnection, R.raw.uncompress, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_download.png"))
			sendResourceContent(serverConnection, R.raw.download, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_upload.png"))
			sendResourceContent(serverConnection, R.raw.upload, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_copy.png"))
			sendResourceContent(serverConnection, R.raw.copy, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_delete.png"))
			sendResourceContent(serverConnection, R.raw.delete, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_rename.png"))
			sendResourceContent(serverConnection, R.raw.rename, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_install.png"))
			sendResourceContent(serverConnection, R.raw.install, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_ringtone.png"))
			sendResourceContent(serverConnection, R.raw.ringtone, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_background.png"))
			sendResourceContent(serverConnection, R.drawable.background, "image/png", false);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_shadow.png"))
			sendResourceContent(serverConnection, R.raw.shadow, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_breadcrumb.jpg"))
			sendResourceContent(serverConnection, R.raw.breadcrums, "image/jpeg", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_help.png"))
			sendResourceContent(serverConnection, R.raw.help, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_close.png"))
			sendResourceContent(serverConnection, R.raw.close, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_cross.png"))
			sendResourceContent(serverConnection, R.raw.cross, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_expand.png"))
			sendResourceContent(serverConnection, R.raw.expand, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_collapse.png"))
			sendResourceContent(serverConnection, R.raw.collapse, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_wallpaper.png"))
			sendResourceContent(serverConnection, R.raw.wallpaper, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_parentdir.png"))
			sendResourceContent(serverConnection, R.raw.parentdir, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_details.png"))
			sendResourceContent(serverConnection, R.raw.details, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_thumbnails.png"))
			sendResourceContent(serverConnection, R.raw.thumbnails, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_grid.png"))
			sendResourceContent(serverConnection, R.raw.grid, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_size.png"))
			sendResourceContent(serverConnection, R.raw.drive, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_search.png"))
			sendResourceContent(serverConnection, R.raw.search, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_gradient.png"))
			sendResourceContent(serverConnection, R.raw.gradient, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_mini_blogger.png"))
			sendResourceContent(serverConnection, R.raw.blogger_16, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_mini_twitter.png"))
			sendResourceContent(serverConnection, R.raw.twitter_16, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_mini_facebook.png"))
			sendResourceContent(serverConnection, R.raw.facebook_16, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_android_market.png"))
			sendResourceContent(serverConnection, R.raw.android_market, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_amazon_appstore.png"))
			sendResourceContent(serverConnection, R.raw.amazon_appstore, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_welnerel.png"))
			sendResourceContent(serverConnection, R.raw.welnerel, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_androidpit.png"))
			sendResourceContent(serverConnection, R.raw.androidpit, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_app_world.png"))
			sendResourceContent(serverConnection, R.raw.app_world, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_barnes_and_noble.png"))
			sendResourceContent(serverConnection, R.raw.barnes_and_noble, "image/png", true);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_google_play.png"))
			sendResourceContent(serverConnection, R.raw.google_play, "image/png", true);
		else if (uri.contains("favicon.ico"))
			sendResourceContent(serverConnection, R.raw.favicon, "image/x-icon", false);
		else if (uri.contains("x99_fentetor_progress_1.png"))
			sendResourceContent(serverConnection, R.raw.progress1, "image/png", true);
		else if (uri.contains("x99_fentetor_progress_2.png"))
			sendResourceContent(serverConnection, R.raw.progress2, "image/png", true);
		else if (uri.contains("x99_fentetor_progress.xml"))
			sendXMLProgress(serverConnection);
		else if (uri.contains("x99_fentetor_batt_remaining.xml"))
			sendXMLBattRemaining(serverConnection);
		else if (uri.contains("x99_fentetor_wifi_signal_strength.xml"))
			sendWiFiSignalStrength(serverConnection);
		else if (uri.contains("x99_fentetor_rescan_media.xml"))
			sendRescanMedia(serverConnection);
		else if (uri.contains("/x99_fentetor_res/x99_fentetor_get_node.html")
				|| uri.contains("/x99_fentetor_res/x99_fentetor_get_node_no_files.html"))
		{
			if (qm != null)
			{
				if (qm.hasValues())
				{
					sendTreeNodeChildren(serverConnection,
							qm.getValue("nodepath"),
							uri.contains("/x99_fentetor_res/x99_fentetor_get_node.html"));
				}
			}
		}
		else
			result = false;

		return result;
	}

}
