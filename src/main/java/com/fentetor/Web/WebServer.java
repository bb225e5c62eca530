/*
 * Runs a small HTTP or HTTPS server on the device that lets a browser browse, download, upload,
 * copy, move, zip and delete files, and view media, storage, battery and Wi-Fi readings. The run
 * loop accepts sockets and queues each to a fixed pool, where handleRequest decodes the path,
 * splits the query with QueryManager, checks the login cookie and routes the request to a hook
 * method or to handleQueryRequest for multi-item POSTs. The remaining methods build responses:
 * bundled resources, files, thumbnails, zip streams, small XML status documents, and whole pages
 * from getHTMLDirectory placed into getHTMLTemplate's single %s slot. The numeric Q_ codes tie the
 * server to the generated markup and scripts. Fields such as mProgress, mBattRemaining and the
 * DCIM fields are written on other threads and read while serving.
 */
package com.fentetor.Web;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Common.StaticWraps;
import com.fentetor.Fentetor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;

/**
 * Thread subclass that holds the path, query and template constants shared by the web server.
 * Those values are part of the URLs and markup the browser side uses, so changing one here means
 * changing its counterpart too.
 * <p>
 * FileManager WebServer class: Controls the HTTP server.
 */
public class WebServer extends Thread {

  /**
   * Resource paths that the pages reference. The three-argument handleGetRequest matches the same
   * text as string literals, not through these constants, and the page builders also spell most of
   * them out in full, so renaming a path means editing every place that writes it.
   */
  public static final String R_JQUERY_JS = "/x99_fentetor_res/x99_fentetor_jquery_latest.js";
  public static final String R_STYLE_CSS = "/x99_fentetor_res/themes/default/style.css";
  public static final String R_BACKGROUND = "/x99_fentetor_res/x99_fentetor_background.png";
  public static final String R_DETAILS = "/x99_fentetor_res/x99_fentetor_details.png";
  public static final String R_COMMON_JS = "/x99_fentetor_res/x99_fentetor_common_js_v1.js";
  public static final String R_FILE_PROGRESS_JS = "/x99_fentetor_res/x99_fentetor_fileprogress.js";
  public static final String R_JQUERY_MIGRATE_JS = "/x99_fentetor_res/x99_fentetor_jquery_migrate.js";
  public static final String R_ONLOAD_JS = "/x99_fentetor_res/x99_fentetor_onload.js";
  /**
   * Matched anywhere in the uri by the dispatcher, so a request for favicon.ico from any folder
   * gets the bundled icon, sent without the cache header.
   */
  public static final String R_FAVICON = "favicon.ico";
  public static final String R_COMMON_CSS = "/x99_fentetor_res/x99_fentetor_common_css_v1.css";
  public static final String R_POP_CSS = "/x99_fentetor_res/x99_fentetor_pop.css";
  public static final String R_POP_JS = "/x99_fentetor_res/x99_fentetor_jquery_pop.js";
  /**
   * Common prefix of most resource paths here. The pages write the prefix and file name together
   * as one literal instead of joining them.
   */
  public static final String R_DOOB_RES = "/x99_fentetor_res/";
  /**
   * Ajax endpoints for the tree. The first returns folders and files, the second folders only; the
   * dispatcher tells them apart because neither text contains the other.
   */
  public static final String R_GET_NODE = "/x99_fentetor_res/x99_fentetor_get_node.html";
  public static final String R_GET_NODE_NO_FILES = "/x99_fentetor_res/x99_fentetor_get_node_no_files.html";

  /**
   * Images for the tree widget's default theme; the treeview script loads style.css from this
   * folder through its themes setting.
   */
  public static final String R_D1 = "/x99_fentetor_res/themes/default/d1.png";
  public static final String R_D2 = "/x99_fentetor_res/themes/default/d2.gif";
  public static final String R_THROBBER = "/x99_fentetor_res/themes/default/throbber.gif";

  /**
   * Images for the photo viewer's themes, one folder per theme. The dispatcher serves each one
   * from its own raw resource with the ten-minute cache header.
   */
  public static final String R_DARK_ROUNDED_BTN_NEXT = "/x99_fentetor_res/dark_rounded/btnNext.png";
  public static final String R_DARK_ROUNDED_BTN_PREVIOUS = "/x99_fentetor_res/dark_rounded/btnPrevious.png";
  public static final String R_DARK_ROUNDED_CONTENT_PATTERN = "/x99_fentetor_res/dark_rounded/contentPattern.png";
  public static final String R_DARK_ROUNDED_DEFAULT_THUMBNAIL = "/x99_fentetor_res/dark_rounded/default_thumbnail.gif";
  public static final String R_DARK_ROUNDED_LOADER = "/x99_fentetor_res/dark_rounded/loader.gif";
  public static final String R_DARK_ROUNDED_SPRITE = "/x99_fentetor_res/dark_rounded/sprite.png";
  public static final String R_DARK_SQUARE_BTN_NEXT = "/x99_fentetor_res/dark_square/btnNext.png";
  public static final String R_DARK_SQUARE_BTN_PREVIOUS = "/x99_fentetor_res/dark_square/btnPrevious.png";
  public static final String R_DARK_SQUARE_CONTENT_PATTERN = "/x99_fentetor_res/dark_square/contentPattern.png";
  public static final String R_DARK_SQUARE_DEFAULT_THUMBNAIL = "/x99_fentetor_res/dark_square/default_thumbnail.gif";
  public static final String R_DARK_SQUARE_LOADER = "/x99_fentetor_res/dark_square/loader.gif";
  public static final String R_DARK_SQUARE_SPRITE = "/x99_fentetor_res/dark_square/sprite.png";
  public static final String R_DEFAULT_DEFAULT_THUMB = "/x99_fentetor_res/default/default_thumb.png";
  public static final String R_DEFAULT_LOADER = "/x99_fentetor_res/default/loader.gif";
  public static final String R_DEFAULT_SPRITE = "/x99_fentetor_res/default/sprite.png";
  public static final String R_DEFAULT_SPRITE_NEXT = "/x99_fentetor_res/default/sprite_next.png";
  public static final String R_DEFAULT_SPRITE_PREV = "/x99_fentetor_res/default/sprite_prev.png";
  public static final String R_DEFAULT_SPRITE_X = "/x99_fentetor_res/default/sprite_x.png";
  public static final String R_DEFAULT_SPRITE_Y = "/x99_fentetor_res/default/sprite_y.png";
  public static final String R_FACEBOOK_BTN_NEXT = "/x99_fentetor_res/facebook/btnPrevious.png";
  public static final String R_FACEBOOK_BT_PREVIOUS = "/x99_fentetor_res/facebook/btnNext.png";
  public static final String R_FACEBOOK_CONTENT_PATTERN_BOTTOM = "/x99_fentetor_res/facebook/contentPatternBottom.png";
  public static final String R_FACEBOOK_CONTENT_PATTERN_LEFT = "/x99_fentetor_res/facebook/contentPatternLeft.png";
  public static final String R_FACEBOOK_CONTENT_PATTERN_TOP = "/x99_fentetor_res/facebook/contentPatternTop.png";
  public static final String R_FACEBOOK_CONTEN_PATTERN_RIGHT = "/x99_fentetor_res/facebook/contentPatternRight.png";
  public static final String R_FACEBOOK_DEFAULT_THUMBNAIL = "/x99_fentetor_res/facebook/default_thumbnail.gif";
  public static final String R_FACEBOOK_LOADER = "/x99_fentetor_res/facebook/loader.gif";
  public static final String R_FACEBOOK_SPRITE = "/x99_fentetor_res/facebook/sprite.png";
  public static final String R_LIGHT_ROUNDED_BTN_NEXT = "/x99_fentetor_res/light_rounded/btnNext.png";
  public static final String R_LIGHT_ROUNDED_BTN_PREVIOUS = "/x99_fentetor_res/light_rounded/btnPrevious.png";
  public static final String R_LIGHT_ROUNDED_DEFAULT_THUMBNAIL = "/x99_fentetor_res/light_rounded/default_thumbnail.gif";
  public static final String R_LIGHT_ROUNDED_LOADER = "/x99_fentetor_res/light_rounded/loader.gif";
  public static final String R_LIGHT_ROUNDED_SPRITE = "/x99_fentetor_res/light_rounded/sprite.png";
  public static final String R_LIGHT_SQUARE_BTN_NEXT = "/x99_fentetor_res/light_square/btnNext.png";
  public static final String R_LIGHT_SQUARE_BTN_PREVIOUS = "/x99_fentetor_res/light_square/btnPrevious.png";
  public static final String R_LIGHT_SQUARE_DEFAULT_THUMBNAIL = "/x99_fentetor_res/light_square/default_thumbnail.gif";
  public static final String R_LIGHT_SQUARE_LOADER = "/x99_fentetor_res/light_square/loader.gif";
  public static final String R_LIGHT_SQUARE_SPRITE = "/x99_fentetor_res/light_square/sprite.png";

  /**
   * Scripts for the tree, the alternate uploader's handlers and the cookie plugin, all listed in
   * getHTMLScript and served with caching.
   */
  public static final String R_JSTREE_JS = "/x99_fentetor_res/x99_fentetor_jquery_jstree.js";
  public static final String R_HANDLERS_JS = "/x99_fentetor_res/x99_fentetor_handlers.js";
  public static final String R_JQUERY_COOKIE_JS = "/x99_fentetor_res/x99_fentetor_jquery_cookie.js";
  public static final String R_SHADOW = "/x99_fentetor_res/x99_fentetor_shadow.png";
  public static final String R_CANCEL_BUTTON = "/x99_fentetor_res/x99_cancelbutton.gif";
  public static final String R_GRADIENT = "/x99_fentetor_res/x99_fentetor_gradient.png";
  /**
   * Like R_FAVICON, these four names carry no leading slash or directory, unlike the
   * /x99_fentetor_res/ paths.
   */
  public static final String R_PROGRESS = "x99_fentetor_progress.xml";
  public static final String R_PROGRESS_1 = "x99_fentetor_progress_1.png";
  public static final String R_PROGRESS_2 = "x99_fentetor_progress_2.png";
  public static final String R_RESCAN_MEDIA = "x99_fentetor_rescan_media.xml";
  /**
   * Icons for the page header and the per-item pop-up menus, drawn by getHTMLDirectory.
   */
  public static final String R_BREADCRUMB = "/x99_fentetor_res/x99_fentetor_breadcrumb.jpg";
  public static final String R_PARENTDIR = "/x99_fentetor_res/x99_fentetor_parentdir.png";
  public static final String R_OVERVIEW = "/x99_fentetor_res/x99_fentetor_overview.png";
  public static final String R_WELNEREL = "/x99_fentetor_res/x99_fentetor_welnerel.png";
  public static final String R_SIZE = "/x99_fentetor_res/x99_fentetor_size.png";
  public static final String R_HELP = "/x99_fentetor_res/x99_fentetor_help.png";
  public static final String R_DELETE = "/x99_fentetor_res/x99_fentetor_delete.png";
  public static final String R_RENAME = "/x99_fentetor_res/x99_fentetor_rename.png";
  public static final String R_COPY = "/x99_fentetor_res/x99_fentetor_copy.png";
  public static final String R_DOWNLOAD = "/x99_fentetor_res/x99_fentetor_download.png";
  public static final String R_COMPRESS = "/x99_fentetor_res/x99_fentetor_compress.png";
  public static final String R_UNCOMPRESS = "/x99_fentetor_res/x99_fentetor_uncompress.png";
  public static final String R_INSTALL = "/x99_fentetor_res/x99_fentetor_install.png";
  public static final String R_UPLOAD = "/x99_fentetor_res/x99_fentetor_upload.png";
  public static final String R_TREE_DARK = "/x99_fentetor_res/x99_fentetor_tree_dark.png";
  public static final String R_GRID = "/x99_fentetor_res/x99_fentetor_grid.png";
  /**
   * Toolbar images for the three view switches: details, thumbnails and grid.
   */
  public static final String R_THUMBNAILS = "/x99_fentetor_res/x99_fentetor_thumbnails.png";

  /**
   * Sort-direction arrows drawn beside the active column header in getHTMLDirectory.
   */
  public static final String R_ASC = "/x99_fentetor_res/x99_fentetor_asc.png";
  public static final String R_DESC = "/x99_fentetor_res/x99_fentetor_desc.png";
  /**
   * Plugins for the multi-file input and keyboard shortcuts, always included by getHTMLScript.
   */
  public static final String R_MULTIFILE_JS = "/x99_fentetor_res/x99_fentetor_jquery_multifile.js";
  public static final String R_JQUERY_HOTKEYS_JS = "/x99_fentetor_res/x99_fentetor_jquery_hotkeys.js";

  /**
   * Icons for closing and for collapsing or expanding sections; served with caching like the other
   * icons.
   */
  public static final String R_CLOSE = "/x99_fentetor_res/x99_fentetor_close.png";
  public static final String R_COLLAPSE = "/x99_fentetor_res/x99_fentetor_collapse.png";
  public static final String R_EXPAND = "/x99_fentetor_res/x99_fentetor_expand.png";

  /**
   * Status endpoints polled by the page. With no leading slash they resolve against the current
   * folder's URL, and the dispatcher matches them anywhere in the uri, so they answer from any
   * folder.
   */
  public static final String R_BATT_REMAINING = "x99_fentetor_batt_remaining.xml";
  public static final String R_WIFI_SIGNAL_STRENGTH = "x99_fentetor_wifi_signal_strength.xml";
  /**
   * Path that the login form posts to; getLoginForm writes it with a leading slash as the form's
   * action.
   */
  public static final String R_LOGIN = "x99_fentetor_login";

  /**
   * Photo viewer script and style, loaded on every page; the template's inline script binds it to
   * links whose rel starts with prettyPhoto.
   */
  public static final String R_PRETTY_PHOTO_JS = "/x99_fentetor_res/x99_fentetor_jquery_pretty_photo.js";
  public static final String R_PRETTY_PHOTO_CSS = "/x99_fentetor_res/x99_fentetor_pretty_photo.css";

  /**
   * Files for the multi-file upload widget, linked by getHTMLStyle and getHTMLScript only when
   * multi-select upload is on and mUseMUF is true.
   */
  public static final String R_MUF_ICONS = "/x99_fentetor_res/x99_fentetor_muf_icons.png";
  public static final String R_MUF_BORDER = "/x99_fentetor_res/x99_fentetor_muf_border_image.png";
  public static final String R_MUF_CSS = "/x99_fentetor_res/x99_fentetor_muf_style.css";
  public static final String R_MUF_UI_WIDGET_JS = "/x99_fentetor_res/x99_fentetor_jquery_ui_widget.js";
  public static final String R_MUF_IFRAME_JS = "/x99_fentetor_res/x99_fentetor_jquery_iframe_transport.js";
  public static final String R_MUF_FILEUPLOAD_JS = "/x99_fentetor_res/x99_fentetor_jquery_fileupload.js";
  public static final String R_MUF_KNOB_JS = "/x99_fentetor_res/x99_fentetor_jquery_knob.js";
  public static final String R_MUF_SCRIPT_JS = "/x99_fentetor_res/x99_fentetor_muf_script.js";

  /**
   * File-type icons chosen by extension in getHTMLDirectory and named again in the treeview
   * script's types block.
   */
  public static final String R_ZIP = "/x99_fentetor_res/x99_fentetor_zip.png";
  public static final String R_CSV = "/x99_fentetor_res/x99_fentetor_csv.png";
  public static final String R_EXCEL = "/x99_fentetor_res/x99_fentetor_excel.png";
  public static final String R_POWERPOINT = "/x99_fentetor_res/x99_fentetor_powerpoint.png";
  public static final String R_WORD = "/x99_fentetor_res/x99_fentetor_word.png";
  public static final String R_PDF = "/x99_fentetor_res/x99_fentetor_pdf.png";
  public static final String R_FOLDER = "/x99_fentetor_res/x99_fentetor_folder.png";
  public static final String R_FILM = "/x99_fentetor_res/x99_fentetor_film.png";
  public static final String R_MUSIC = "/x99_fentetor_res/x99_fentetor_music.png";
  public static final String R_PICTURE = "/x99_fentetor_res/x99_fentetor_picture.png";
  public static final String R_PAGE = "/x99_fentetor_res/x99_fentetor_page.png";
  public static final String R_WEB = "/x99_fentetor_res/x99_fentetor_web.png";
  public static final String R_PLAYLIST = "/x99_fentetor_res/x99_fentetor_playlist.png";
  public static final String R_SEARCH = "/x99_fentetor_res/x99_fentetor_search.png";
  public static final String R_RINGTONE = "/x99_fentetor_res/x99_fentetor_ringtone.png";
  public static final String R_WALLPAPER = "/x99_fentetor_res/x99_fentetor_wallpaper.png";
  /**
   * Files for the alternate uploader used when multi-select upload is on and mUseMUF is false.
   */
  public static final String R_SWFUPLOAD_SWF = "/x99_fentetor_res/x99_fentetor_swfupload.swf";
  public static final String R_SWFUPLOAD_CSS = "/x99_fentetor_res/x99_fentetor_swfupload.css";
  public static final String R_SWFUPLOAD_JS = "/x99_fentetor_res/x99_fentetor_swfupload.js";
  public static final String R_SWFUPLOAD_QUEUE_JS = "/x99_fentetor_res/x99_fentetor_swfupload.queue.js";
  public static final String R_SWFUPLOAD_OBJECT_JS = "/x99_fentetor_res/x99_fentetor_swfupload.swfobject.js";

  /**
   * Query codes. Values of action, mode, view and order are compared against these, but
   * getHTMLDirectory and getHTMLTreeviewElement write many of the same codes as literals, for
   * example ?action=26, 43 and ?view=38, so a changed value must be changed in that markup as
   * well.
   */
  public static final String Q_SIZE = "26";
  public static final String Q_WALLPAPER = "39";
  public static final String Q_RINGTONE = "32";
  public static final String Q_MUSIC = "30";
  public static final String Q_VIDEO = "29";
  public static final String Q_PICTURE = "28";
  public static final String Q_EXPLORE = "27";
  /**
   * View codes: 23 is the details table, 24 thumbnails in table rows, and 38 (Q_GRID) a grid of
   * four cells per row.
   */
  public static final String Q_DETAILS = "23";
  public static final String Q_THUMBS = "24";
  /**
   * Thumbnail request codes: 25 asks for a full thumbnail and 40 (Q_ICON_THUMBNAIL) for a small
   * list icon; both reach sendThumbnailContent.
   */
  public static final String Q_THUMBNAIL = "25";
  /**
   * Parameter names, as opposed to the numeric values around them. QueryManager.getValue matches
   * keys without regard to case, so Action=1 works like action=1.
   */
  public static final String Q_ACTION = "action";
  /**
   * Single-item action codes. Q_ZIP_DOWNLOAD streams a folder as a zip but sends a plain file as
   * an attachment, and Q_COPY creates its target folder when a name is given.
   */
  public static final String Q_DELETE = "1";
  public static final String Q_COPY = "2";
  public static final String Q_ZIP = "3";
  public static final String Q_UNZIP = "4";
  public static final String Q_ZIP_DOWNLOAD = "5";
  /**
   * Upload mode meaning overwrite: processFileUpload then writes to the plain name instead of
   * passing it through MemoryUtils.getUniqueFileName.
   */
  public static final String Q_OVERWRITE = "6";
  /**
   * Sort orders. getHTMLDirectory and sendMediaPlaylist pick a comparator by these codes; any
   * other value, including none, sorts by name ascending.
   */
  public static final String Q_LAST_MOD_DESC = "7";
  public static final String Q_LAST_MOD_ASC = "8";
  public static final String Q_NAME = "name";
  public static final String Q_ORDER = "order";
  public static final String Q_VIEW = "view";
  public static final String Q_SIZE_ASC = "12";
  public static final String Q_SIZE_DESC = "11";
  public static final String Q_NAME_ASC = "10";
  public static final String Q_NAME_DESC = "9";
  /**
   * Multi-item actions posted by the multiSelect form. handleRequest sends POSTs carrying any of
   * 13, 14, 18, 34, 35 or 43 to handleQueryRequest instead of handlePostRequest.
   */
  public static final String Q_MULTI_DOWNLOAD = "18";
  /**
   * Overview mode: the page shows only the checkbox tree, and copy or move redirects stay where
   * they are instead of following the items.
   */
  public static final String Q_TREE = "41";
  /**
   * Search mode. handleRequest leaves it out of the carried query, so links and redirects built
   * from that query drop back to the plain listing.
   */
  public static final String Q_SEARCHING = "31";
  public static final String Q_SEARCH = "search";
  public static final String Q_DELETE_AFTER = "19";
  public static final String Q_NEW_FOLDER = "17";
  public static final String Q_RENAME = "21";
  public static final String Q_INSTALL = "22";
  public static final String Q_MULTI_ZIP = "14";
  public static final String Q_MULTI_DELETE = "13";
  /**
   * nodepath carries a tree node's folder to the get_node endpoints; dirpath replaces the request
   * path in explore mode.
   */
  public static final String Q_NODE_PATH = "nodepath";
  public static final String Q_DIR_PATH = "dirpath";
  public static final String Q_TYPE_ASC = "16";
  public static final String Q_TYPE_DESC = "15";
  /**
   * Hide and unhide apply to a folder and are handled by MemoryUtils.manageNomediaFileRescan with
   * true or false.
   */
  public static final String Q_HIDE_MEDIA = "36";
  public static final String Q_GALLERY = "33";
  public static final String Q_ICON_THUMBNAIL = "40";
  public static final String Q_MULTI_MOVE = "43";
  public static final String Q_GRID = "38";
  public static final String Q_MULTI_COPY = "35";
  public static final String Q_MOVE = "42";
  public static final String Q_UNHIDE_MEDIA = "37";
  /**
   * Builds an M3U playlist of the music and video files in a folder through sendMediaPlaylist.
   */
  public static final String Q_STREAM_MEDIA = "20";
  public static final String Q_MODE = "mode";
  public static final String Q_PAGE = "page";
  public static final String Q_MULTI_UNZIP = "34";
  public static final String Q_FIRST = "A";

  /**
   * Node types written as rel attributes by sendTreeNodeChildren and matched by name in the
   * treeview's types block and drag checks; those places use literals rather than these constants.
   */
  public static final String T_ROOT = "root";
  public static final String T_FOLDER = "folder";
  public static final String T_FILM = "film";
  public static final String T_MUSIC = "music";
  public static final String T_PICTURE = "picture";
  public static final String T_PAGE = "page";
  public static final String T_CSV = "csv";
  public static final String T_WORD = "word";
  public static final String T_POWERPOINT = "powerpoint";
  public static final String T_PDF = "pdf";
  public static final String T_ZIP = "zip";
  public static final String T_EXCEL = "excel";
  public static final String T_WEB = "web";
  public static final String T_PLAYLIST = "playlist";

  /**
   * Default header colours, copied into mHeaderColor and mSubHeaderColor by the constructor.
   * getHTMLDirectory writes the padding, spacing and height values as literals rather than reading
   * these.
   */
  public static final String S_HEADER_COLOR = "#FFA81E";
  public static final String S_CELLPADDING = "3";
  public static final String S_CELLSPACING = "2";
  public static final String S_SUB_HEADER_COLOR = "#B2B2B2";

  public static final String S_HEADER_HEIGHT = "30";

  /**
   * XML bodies for the polled endpoints. The send methods below inline identical strings instead
   * of formatting these, so a change made only here does not alter the responses.
   */
  public static final String XML_PROGRESS_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<PROGRESS>%d</PROGRESS>" +
          "</DOCUMENT>";

  public static final String XML_RESCAN_MEDIA_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<STATUS>%s</STATUS>" +
          "</DOCUMENT>";

  public static final String XML_BATT_REMAINING_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<BATTREMAINING>%s</BATTREMAINING>" +
          "</DOCUMENT>";

  public static final String XML_WIFI_SIGNAL_STRENTH_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<WIFISIGNALSTRENTH>%s</WIFISIGNALSTRENTH>" +
          "</DOCUMENT>";

  public static final String XML_DIRECTORY_SIZE_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<SIZE>%s</SIZE>" +
          "</DOCUMENT>";

  /**
   * Bounds and JPEG quality (0 to 100) of full thumbnails. sendThumbnailContent passes height
   * before width to the thumbnail helpers, so argument order matters when editing those calls.
   */
  public static final int THUMBNAIL_WIDTH = 180;
  public static final int THUMBNAIL_HEIGHT = 120;
  public static final int THUMBNAIL_QUALITY = 80;
  /**
   * Size and quality of the small list icons produced for action 40.
   */
  public static final int ICON_WIDTH = 20;
  public static final int ICON_HEIGHT = 20;
  public static final int ICON_QUALITY = 100;
  /**
   * Size and quality of an APK's icon when a full thumbnail is asked for.
   */
  public static final int APP_THUMBNAIL_WIDTH = 72;
  public static final int APP_THUMBNAIL_HEIGHT = 72;
  public static final int APP_THUMBNAIL_QUALITY = 100;

  /**
   * Rows per page in details view. A listing that is not already paginated switches to pages only
   * above 2.5 times this count, and then shows that larger count, 250, per page.
   */
  public static final float DETAILS_PER_PAGE = 100;
  public static final float MAX_DETAILS_PER_PAGE = 250;

  /**
   * Store and social icons used by getExtras and getUpgradeChoice.
   */
  public static final String R_ANDROID_MARKET = "/x99_fentetor_res/x99_fentetor_android_market.png";
  public static final String R_APP_WORLD = "/x99_fentetor_res/x99_fentetor_app_world.png";
  public static final String R_ANDROIDPIT = "/x99_fentetor_res/x99_fentetor_androidpit.png";
  public static final String R_AMAZON_APPSTORE = "/x99_fentetor_res/x99_fentetor_amazon_appstore.png";
  public static final String R_GOOGLE_PLAY = "/x99_fentetor_res/x99_fentetor_google_play.png";
  public static final String R_BARNES_AND_NOBLE = "/x99_fentetor_res/x99_fentetor_barnes_and_noble.png";
  public static final String R_MINI_BLOGGER = "/x99_fentetor_res/x99_fentetor_mini_blogger.png";
  public static final String R_MINI_FACEBOOK = "/x99_fentetor_res/x99_fentetor_mini_facebook.png";
  public static final String R_MINI_TWITTER = "/x99_fentetor_res/x99_fentetor_mini_twitter.png";
  public static final String R_CROSS = "/x99_fentetor_res/x99_fentetor_cross.png";
  /**
   * Marks the camera shortcut that appears in the mode bar once locateDCIMCameraDirectory has
   * found a folder.
   */
  public static final String R_CAMERA = "/x99_fentetor_res/x99_fentetor_camera.png";

  /**
   * Chooses the upload widget when multi-select upload is on: true emits the file-upload scripts
   * and a drop zone, false emits the alternate uploader with its own buttons.
   */
  protected boolean mUseMUF = true;

  /**
   * Upload allowance of the free version. incFilesUploaded, getFilesUploaded and getHTMLDirectory
   * repeat 50 and the marker file name as literals, so a change here must be copied there.
   */
  public static final int FREE_UPLOADS_LIMIT = 50;
  public static final String FREE_UPLOADS_LIMIT_FILE = ".stpxio.os";

  /**
   * This manager accepts nothing on its own. Every check is passed to the
   * platform's default X509 trust manager, so a chain passes only when the system trust store
   * would accept it. A CertificateException raised there reaches the TLS layer and ends the
   * handshake.
   */
  private static TrustManager[] delegatingTrustManager = new TrustManager[]{
      new X509TrustManager() {

        // Logged, then taken from the platform manager. Since this method declares no checked
        // exception, it returns an empty array when no platform manager can be built.
        public X509Certificate[] getAcceptedIssuers() {
          Log.i("fentetor", "getAcceptedIssuers");
          try {
            // Fetches a fresh platform trust manager on each call rather than keeping one.
            return defaultTrustManager().getAcceptedIssuers();
          } catch (CertificateException e) {
            return new X509Certificate[0];
          }
        }

        // Prints each certificate of the client's chain before delegating, so a rejected client
        // chain can be read back from the log.
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
          Log.i("fentetor", "checkClientTrusted" + certs.length + " authtype" + authType);
          for (int i = 0; i < certs.length; i++)
            Log.i("fentetor", "Certificate [" + i + "] =>" + certs[i].toString());
          // The platform manager throws CertificateException for an unaccepted chain, which aborts
          // the handshake.
          defaultTrustManager().checkClientTrusted(certs, authType);
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
          // Only the chain length is logged here before the platform manager decides.
          Log.i("fentetor", "checkServerTrusted certs count" + certs.length);
          defaultTrustManager().checkServerTrusted(certs, authType);
        }
      }
  };

  /**
   * Builds a TrustManagerFactory for the default algorithm on every call; init with a null
   * KeyStore loads the system trust store. The first X509TrustManager it offers is returned. Setup
   * failures are wrapped in CertificateException so the callers above can pass them on through
   * their own throws clauses.
   */
  private static X509TrustManager defaultTrustManager() throws CertificateException {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    // Reached only when the factory offers no X509 manager at all.
    throw new CertificateException("No default X509TrustManager available");
  }

  /**
   * Battery percentage as text. batteryReceiver writes it when a battery broadcast arrives and
   * sendXMLBattRemaining reads it on pool threads; it holds null until the receiver's first call.
   */
  protected String mBattRemaining;

  /**
   * Set when the server is built and cleared by processExit, so an exit before run starts still
   * ends the loop. Volatile, as processExit runs on another thread.
   */
  protected volatile boolean mServing;

	// Server configuration
	protected Context mContext;
	/**
	 * Address and port written into playlist URLs by sendMediaPlaylist. The server socket itself
	 * is bound to the port on all interfaces.
	 */
	protected String mIP;
	protected int mPort;
	/**
	 * Chooses a plain or TLS server socket in the constructor, the scheme of playlist URLs, and
	 * whether handleRequest closes or shuts down each connection.
	 */
	protected boolean mSSL;
	/**
	 * Name of the SharedPreferences file holding the settings and the upload counter.
	 */
	protected String mPrefsName;
	/**
	 * Listening socket, bound in the constructor and closed by processExit to wake the accept
	 * loop.
	 */
	protected ServerSocket mServerSocket;
	/**
	 * Scanner connection of the latest setRingtone call. Its callbacks read this field, so it is
	 * assigned before connect is called.
	 */
	protected MediaScannerConnection mScanner;
	/**
	 * Password the login form is compared with by handleLoginRequest, read from preferences once
	 * in the constructor.
	 */
	protected String mPassword;
	/**
	 * Text that the id cookie must contain for a request to count as logged in when a password is
	 * required.
	 */
	protected String mCookie;
	/**
	 * Upload progress in percent. FileOutputStreamListener.update writes it on the uploading
	 * thread and sendXMLProgress serves it to the polling page; volatile so the reading thread
	 * sees each update.
	 */
	protected volatile int mProgress;
	/**
	 * Pool that runs handleRequest for each accepted socket; shut down by processExit.
	 */
	protected ExecutorService mThreadPool;
	/**
	 * Colours of header and sub-header bars, passed to getGradientStyle by the page builders.
	 */
	protected String mHeaderColor;
	protected String mSubHeaderColor;
	/**
	 * Camera folder, filled in by locateDCIMCameraDirectory on a background thread. While null,
	 * the page has no camera shortcut and no default thumbnail view for that folder.
	 */
	protected File mDCIMCameraFile;
	/**
	 * Encoded link to the camera folder with a trailing slash, used as the shortcut's href.
	 */
	protected String mDCIMCameraLink;
	/**
	 * Start folder. A bare GET of / with no query redirects here unless it is / itself.
	 */
	protected String mHomeDir;
	/**
	 * Primary storage path without a trailing slash, shown as the Int. root of the tree.
	 */
	protected String mInternalDir;
	/**
	 * Extra storage roots, looked up on Android N and later only. Each becomes an ExtN. tree root
	 * and a storage bar.
	 */
	protected String[] mExternalDirs;
	
	
	// Preferences
	protected boolean mRequirePassword;
	/**
	 * Turns on a multi-file uploader, chosen by mUseMUF, in place of the plain file input.
	 */
	protected boolean mMultiSelectUpload;
	/**
	 * Read from preferences here; the methods in this class do not read it further.
	 */
	protected boolean mActionIcons;
	/**
	 * Forces pagination of the details view. When false, a folder with more than 250 items
	 * paginates on its own.
	 */
	protected boolean mPaginate;
	/**
	 * Items per page in thumbnail and grid views, parsed from a string preference. A value that is
	 * not a number makes the constructor throw NumberFormatException.
	 */
	protected float mThumbsPerPage;
	/**
	 * When true, list rows show small generated icons (action 40) for pictures, videos and APKs
	 * instead of fixed type icons.
	 */
	protected boolean mThumbIcons;
	/**
	 * Search box and mode bar switches; the constructor turns both on.
	 */
	protected boolean mSearchEnabled;
	protected boolean mModesEnabled;
	/**
	 * When true, getHTMLTemplate inserts getHTMLBodyFooter after the page body.
	 */
	protected boolean mShowFooter;

	/**
	 * Binds the listening socket, so a port already in use fails here and not in run. It then
	 * reads the settings, sets defaults and registers the battery receiver, which processExit
	 * unregisters.
	 */
	public WebServer(Context context, String prefsName, String ip, int port, boolean ssl) throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException, UnrecoverableKeyException, KeyManagementException {
		// Only this accept thread is raised to top priority.
		setPriority(Thread.MAX_PRIORITY);
		
		mContext = context;
		mIP = ip;
		mPort = port;
		mSSL = ssl;
		mPrefsName = prefsName;
		
		// Plain mode listens with a standard socket; TLS mode builds an SSL context from a key
		// store bundled as a raw resource.
		if (!mSSL) mServerSocket = new ServerSocket(mPort);
		else {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Platform default key store type; the same password opens the store and recovers its
            // key.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream keyStoreIS = mContext.getResources().openRawResource(R.raw.fentetor);
            keyStore.load(keyStoreIS, "1982".toCharArray());
            
            String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(defaultAlgorithm);
            kmf.init(keyStore, "1982".toCharArray());
            KeyManager[] kms= kmf.getKeyManagers();
            
            // The server key comes from the bundled store, peer checks go through
            // delegatingTrustManager, and a new SecureRandom seeds the session.
            sslContext.init(kms, delegatingTrustManager, new SecureRandom());
		
            SSLServerSocketFactory sslssf = sslContext.getServerSocketFactory();
            mServerSocket = sslssf.createServerSocket(mPort);
		}
		
		mServerSocket.setReuseAddress(true);
		
		mScanner = null;
		
		// Mode 0 opens the preferences privately. Each setting falls back to a default from
		// resources when unset.
		SharedPreferences settings = mContext.getSharedPreferences(mPrefsName, 0);
		mRequirePassword = settings.getBoolean(mContext.getResources().getString(R.string._requirePasswordKey), mContext.getResources().getBoolean(R.bool._requirePasswordDef));
		mPassword = settings.getString(mContext.getResources().getString(R.string._passwordKey), mContext.getResources().getString(R.string._passwordDef));
		mMultiSelectUpload = settings.getBoolean(mContext.getResources().getString(R.string._multiSelectUploadKey), mContext.getResources().getBoolean(R.bool._multiSelectUploadDef));
		mActionIcons = settings.getBoolean(mContext.getResources().getString(R.string._actionIconsKey), mContext.getResources().getBoolean(R.bool._actionIconsDef));
		mPaginate = settings.getBoolean(mContext.getResources().getString(R.string._alwaysPaginateKey), mContext.getResources().getBoolean(R.bool._alwaysPaginateDef));
		mThumbsPerPage = Float.parseFloat(settings.getString(mContext.getResources().getString(R.string._thumbsPerPageKey), mContext.getResources().getString(R.string._thumbsPerPageDef)));
		mThumbIcons = settings.getBoolean(mContext.getResources().getString(R.string._thumbIconsKey), mContext.getResources().getBoolean(R.bool._thumbIconsDef));
		// Search and mode switching are always on in this class.
		mModesEnabled = true;
		mSearchEnabled = true;
		mCookie = "";
		// Set before run starts, so processExit can stop a server whose loop has not yet begun.
		mServing = true;
		mProgress = 0;
		// Up to 50 requests are handled at once; further sockets wait in the pool's queue without
		// a limit.
		mThreadPool = Executors.newFixedThreadPool(50);
		mShowFooter = true;
		mHeaderColor = S_HEADER_COLOR;
		mSubHeaderColor = S_SUB_HEADER_COLOR;
		mDCIMCameraFile = null;
		mDCIMCameraLink = null;
		// Home is / here, so handleRequest's home redirect stays off unless mHomeDir is changed.
		mHomeDir = "/";

		// Example: a storage name of /storage/emulated/0/ becomes /storage/emulated/0, while /
		// alone is kept because of the length check.
		mInternalDir = MemoryUtils.externalMemoryName();
		if (mInternalDir.length() > 1 && mInternalDir.lastIndexOf("/") == mInternalDir.length() - 1) {
			mInternalDir = mInternalDir.substring(0, mInternalDir.lastIndexOf("/"));
		}
		mExternalDirs = null;

		// Extra roots are looked up only on Android N and later; older versions leave the field
		// null, and the tree then shows a single / root.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.N) mExternalDirs = MemoryUtils.SDCardWrap.getSDCardPaths(mContext);
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// soon after registering, not only at the next change.
		mContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	// Sorting comparators
	Comparator<File> mLastModDesc = new Comparator<File>() {
		// Newest first. Long.compareTo avoids the overflow that subtracting two timestamps could
		// cause.
		public int compare(File f1, File f2) {
			return(Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified())));
		}
	};
	
	Comparator<File> mLastModAsc = new Comparator<File>() {
		// Oldest first, using the same Long comparison.
		public int compare(File f1, File f2) {
			return(Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified())));
		}
	};
	
	Comparator<File> mSizeDesc = new Comparator<File>() {
		// Largest first by File.length, which is 0 for a missing file and unspecified for
		// directories.
		public int compare(File f1, File f2) {
			return(Long.valueOf(f2.length()).compareTo(Long.valueOf(f1.length())));
		}
	};
	
	Comparator<File> mSizeAsc = new Comparator<File>() {
		// Smallest first by the same lengths.
		public int compare(File f1, File f2) {
			return(Long.valueOf(f1.length()).compareTo(Long.valueOf(f2.length())));
		}
	};
	
	Comparator<File> mNameDesc = new Comparator<File>() {
		// Name from Z to A, ignoring case. Equal names keep their listing order, as Arrays.sort on
		// objects is stable.
		public int compare(File f1, File f2) {
			return(f2.getName().compareToIgnoreCase(f1.getName()));
		}
	};
	
	Comparator<File> mNameAsc = new Comparator<File>() {
		// Name from A to Z, ignoring case; this is also the default order used elsewhere.
		public int compare(File f1, File f2) {
			return(f1.getName().compareToIgnoreCase(f2.getName()));
		}
	};
	
	Comparator<File> mTypeDesc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			// Directories and files without a dot both get '-', so they sort together. Example:
			// notes.TXT and a.pdf compare as TXT against pdf, so this descending order puts
			// notes.TXT first.
			String ext1 = "-", ext2 = "-", name1 = f1.getName(), name2 = f2.getName();
			
			// The extension is the text after the last dot; a name ending in a dot yields an empty
			// extension, which sorts before '-'.
			if (f1.isFile()) if(name1.lastIndexOf(".") == -1) ext1 = "-"; else ext1 = name1.substring(name1.lastIndexOf(".") + 1, name1.length());
			if (f2.isFile()) if(name2.lastIndexOf(".") == -1) ext2 = "-"; else ext2 = name2.substring(name2.lastIndexOf(".") + 1, name2.length());
			
			return(ext2.compareToIgnoreCase(ext1));
		}
	};
	
	Comparator<File> mTypeAsc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			// Same extension rule in ascending order: a.pdf comes before notes.TXT.
			String ext1 = "-", ext2 = "-", name1 = f1.getName(), name2 = f2.getName();
			
			if (f1.isFile()) if(name1.lastIndexOf(".") == -1) ext1 = "-"; else ext1 = name1.substring(name1.lastIndexOf(".") + 1, name1.length());
			if (f2.isFile()) if(name2.lastIndexOf(".") == -1) ext2 = "-"; else ext2 = name2.substring(name2.lastIndexOf(".") + 1, name2.length());
			
			return(ext1.compareToIgnoreCase(ext2));
		}
	};

	// Battery status listener
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
	    // Last raw values read from the intent; -1 when an extra is missing.
	    int level = -1;
	    int scale = -1;
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	        // Percentage from level and scale, truncated by the int cast. Example: level 45 of
	        // scale 100 gives 45, and level 181 of scale 200 gives 90.
	        mBattRemaining = Integer.toString((int) (((float) level / (float) scale) * 100.0f));
	    }
	};
	
	// Exit procedure
	public void processExit() {
		// Cleared first, so the accept loop stops once accept returns or fails.
		mServing = false;
		// Errors here are ignored, so processExit can run a second time without throwing.
		try { mContext.unregisterReceiver(batteryReceiver); } catch (Exception e) {}
		mContext = null;
		// Closing the socket makes a blocked accept throw, which lets the loop see mServing and
		// end.
		try { mServerSocket.close(); } catch (Exception e) {}
		// Requests already queued or running still finish; the pool takes no new ones.
		mThreadPool.shutdown();
		// A thread blocked in accept keeps the port open until it wakes; wait for the loop to end.
		try { join(); } catch (InterruptedException e) {}
	}
	
	/**
	 * Accept loop. Each socket is queued to the pool at once, so a long transfer does not hold up
	 * new connections.
	 */
	public void run() {
		while (mServing) {
			// Declared outside the try so the catch can close a socket that the pool refused.
			Socket accepted = null;
			try {
				final Socket socket = accepted = mServerSocket.accept();
				mThreadPool.execute(new Runnable() {
					public void run() {
						try {
							// The pool thread owns the socket from here and closes it on both the
							// normal and the failing path.
							handleRequest(socket);
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
							try { socket.close(); } catch (Exception e1) { e1.printStackTrace(); }
						}
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
				// A connection that accept returns as the server stops is refused by the stopped
				// pool; close it, as no thread will answer it.
				if (accepted != null) try { accepted.close(); } catch (Exception e1) {}
			}
		}
	}
			
	/**
	 * Finds the camera folder on a new thread so the caller does not wait on storage access; the
	 * page shows the shortcut only once the fields are set.
	 */
	public void locateDCIMCameraDirectory() {
		new Thread(new Runnable() {
			public void run() {
				mDCIMCameraFile = MemoryUtils.getDCIMCameraDirectory(mContext);
				if (mDCIMCameraFile != null) {
					// Example: /storage/emulated/0/DCIM/Camera is encoded for an href and gets a
					// trailing slash, so the shortcut opens the folder listing.
					mDCIMCameraLink = fullyEncodeLink(mDCIMCameraFile.getAbsolutePath());
					mDCIMCameraLink = mDCIMCameraLink + "/";
				}
			}
		}).start();
	}
	
	/**
	 * Handles one connection. Only the request header is read here; the body is left for the POST
	 * handlers, which read it with receiveRequestEntity.
	 */
	public void handleRequest(Socket socket) throws Exception {
		DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
		serverConnection.bind(socket, new BasicHttpParams());
		
		HttpRequest request = serverConnection.receiveRequestHeader();
		RequestLine requestLine = request.getRequestLine();

		String path = requestLine.getUri();
		
		try {
			// A URI that fails to decode is treated as /.
			path = fullyDecodeString(path);
		} catch (Exception e) { e.printStackTrace(); path="/"; }
		
		String action = "";
		String mode = "";
		String dirPath = "";
		String persistantQuery = "";
		
		// The path is kept without its leading slash from here on; modifyPath adds it back before
		// the file handlers see it.
		if (path.substring(0,1).equals("/")) path = path.substring(1);
		
		// Everything after the first ? is the query.
		int qu = path.indexOf("?");
		QueryManager queryManager = null;
		
		if (qu != -1) {
			// action first holds the whole query text; it is replaced by the action value only
			// when the query has at least one key=value pair.
			action = path.substring(qu + 1);
			queryManager = new QueryManager(action);
			
			if (queryManager.hasValues()) {
				action = queryManager.getValue("action");
				dirPath = queryManager.getValue("dirpath");
				
				// persistantQuery carries order, view, page and mode into redirects and links,
				// joined with &amp; for use inside HTML. Example: ?order=10&view=24&mode=28 gives
				// order=10&amp;view=24&amp;mode=28.
				String order = queryManager.getValue("order");
				if (!order.equals("")) {
					persistantQuery += "order=" + order;
				}
				
				String view = queryManager.getValue("view");
				String and = "";
				if (!view.equals("")) {
					if (!persistantQuery.equals("")) and = "&amp;";
					persistantQuery += and + "view=" + view;
				}
				
				String page = queryManager.getValue("page");
				and = "";
				if (!page.equals("")) {
					if (!persistantQuery.equals("")) and = "&amp;";
					persistantQuery += and + "page=" + page;
				}
				
				// Search mode (31) is not carried, so links and redirects built from this query
				// leave search mode.
				mode = queryManager.getValue("mode");
				and = "";
				if (!mode.equals("") && !mode.equals(Q_SEARCHING)) {
					if (!persistantQuery.equals("")) and = "&amp;";
					persistantQuery += and + "mode=" + mode;
				}
			}
			
			path = path.substring(0, qu);				
		}
		
		boolean redirectToHomeDir = false;
		
		// In explore mode, or with no mode, dirpath replaces the request path. Example:
		// /?dirpath=/sdcard/Music gives the path sdcard/Music.
		if (mode.equalsIgnoreCase(Q_EXPLORE) || mode.equalsIgnoreCase("")) {
			if (!dirPath.equalsIgnoreCase("")) {
				path = dirPath;
				if (path.substring(0,1).equals("/")) path = path.substring(1);
			} else {
				// The home redirect applies only to a bare GET or HEAD of / with no query and no
				// dirpath.
				if (path.equalsIgnoreCase("") && qu == -1 && (requestLine.getMethod().equals("GET") || requestLine.getMethod().equals("HEAD")) && !mHomeDir.equalsIgnoreCase("/")) {
					redirectToHomeDir = true;
				}
			}
	
		}
		
		// curDir keeps the path as requested, without a leading slash, for links and redirects;
		// path becomes the file-system path with a leading slash.
		String curDir = path;
		path = modifyPath(path);
		
		Header cookiesHeader = request.getFirstHeader("Cookie");
		String cookies = null;
		boolean showTreeview = true;
		
		// treeview cookie: a value starting with 1 shows the tree, any other value hides it, and
		// no cookie at all shows it.
		if (cookiesHeader != null) {
			cookies = cookiesHeader.getValue();
			
			if (cookies != null && cookies.indexOf("treeview=") > -1) {
				String treeviewCookie = cookies.substring(cookies.indexOf("treeview=") + "treeview=".length());
				showTreeview = treeviewCookie.startsWith("1");
			}
		}

		boolean loggedIn = false;
		
		// When a password is required, the text after the first id= in the Cookie header must
		// contain mCookie; with no Cookie header the request is not logged in.
		if (mRequirePassword) {
			if (cookies != null && cookies.indexOf("id=") > -1) {
				String loggedInCookie = cookies.substring(cookies.indexOf("id=") + "id=".length());
				
				loggedIn = loggedInCookie.contains(mCookie);
			}
		} else loggedIn = true;
		
		// Order of checks: home redirect, then login, then method. A request that fails the login
		// check never reaches the file handlers.
		if (redirectToHomeDir) {
			sendMovedPermanently(serverConnection, formatForMovedPermanently(mHomeDir));
		} else if (!loggedIn) handleNotLoggedInRequest(serverConnection, path, curDir, persistantQuery, request, requestLine, loggedIn);
		else if (!requestLine.getMethod().equals("GET") && !requestLine.getMethod().equals("HEAD")) {
			// Multi-item actions carry their file list in a multipart body and go to
			// handleQueryRequest; other POSTs go to handlePostRequest with the raw socket. Methods
			// other than GET, HEAD and POST get 404.
			if (requestLine.getMethod().equals("POST")) {
				curDir = formatForMovedPermanently(curDir);
				
				if (action.equalsIgnoreCase(Q_MULTI_DELETE) || action.equalsIgnoreCase(Q_MULTI_ZIP) || action.equalsIgnoreCase(Q_MULTI_DOWNLOAD) || action.equalsIgnoreCase(Q_MULTI_UNZIP) || action.equalsIgnoreCase(Q_MULTI_COPY) || action.equalsIgnoreCase(Q_MULTI_MOVE)) {
					handleQueryRequest(serverConnection, request, path, action, queryManager, curDir, persistantQuery, loggedIn);
				} else {
					handlePostRequest(serverConnection, socket, request, path, action, curDir, persistantQuery, loggedIn);
				}
			} else sendNotFound(serverConnection);
		} else {
			// GET and HEAD both go to the same handler.
			handleGetRequest(serverConnection, path, action, queryManager, curDir, persistantQuery, loggedIn, showTreeview);
		}
		
		// Flushes buffered output before the optional pause and the close.
		serverConnection.flush();
		
		Header userAgentHeader = request.getFirstHeader("User-Agent");
		
		if (userAgentHeader != null) {
			String userAgent = userAgentHeader.getValue();
			// For user agents naming Chrome or Safari the thread waits 50 ms and yields before
			// closing the connection.
			if (userAgent.toUpperCase().contains("CHROME") || userAgent.toUpperCase().contains("SAFARI")) {
				Thread.sleep(50);
				Thread.yield();
			}
			System.out.println(userAgent);
		}
		
		// Plain connections are closed; TLS connections are shut down instead.
		if (!mSSL) serverConnection.close(); else serverConnection.shutdown();
	}
	
	/**
	 * Empty here; handleRequest calls it for every request that fails the login check.
	 */
	protected void handleNotLoggedInRequest(DefaultHttpServerConnection serverConnection, String path, String curDir, String persistantQuery, HttpRequest request, RequestLine requestLine, boolean loggedIn) throws IOException, HttpException {
	}
	
	protected void handleLogoutRequest(DefaultHttpServerConnection serverConnection) throws IOException, HttpException {
	}
	
	/**
	 * Empty here; receives every POST that is not a multi-item action, with the raw socket and the
	 * query's action value.
	 */
	protected void handlePostRequest(DefaultHttpServerConnection serverConnection, Socket socket, HttpRequest request, String path, String query, String curDir, String persistantQuery, boolean loggedIn) throws IOException, HttpException, UnsupportedEncodingException {
	}
	
	/**
	 * Empty here; receives GET and HEAD requests that pass the login check. The three-argument
	 * overload below serves bundled files and status endpoints and reports whether it matched.
	 */
	protected void handleGetRequest(DefaultHttpServerConnection serverConnection, String path, String action, QueryManager queryManager, String curDir, String persistantQuery, boolean loggedIn, boolean showTreeview) throws IOException, HttpException, UnsupportedEncodingException {
	}
	
	/**
	 * Looks up a string resource and escapes it for where it goes: escapeHTML for text placed in
	 * markup, escapeJS for text placed inside a JavaScript string literal. When both are true only
	 * HTML escaping is applied.
	 */
	protected String gS(int resId, boolean escapeHTML, boolean escapeJS) {
		String result = mContext.getResources().getString(resId).replace("'","\'");
		
		if (escapeHTML) result = StringEscapeUtils.escapeHtml(result);
		else if (escapeJS) result = StringEscapeUtils.escapeJavaScript(result);
		
		return result;
	}
	
	/**
	 * Reverses fullyEncodeLink and browser encoding: HTML entities first, then %27 and %20, then
	 * URLDecoder, which also turns + into a space. Example: a%20b+c&amp;d becomes a b c&d. A
	 * literal + in a name must therefore arrive as %2B.
	 */
	protected String fullyDecodeString(String value) throws UnsupportedEncodingException {
		return URLDecoder.decode(StringEscapeUtils.unescapeHtml(value).replace("%27", "'").replace("%20", " "), "utf8");
	}
	
	/**
	 * Encodes a path for an href: % is replaced first so the escapes added after it are not
	 * encoded twice, then space, +, ' and #, and finally HTML escaping of &, <, > and double
	 * quotes. Example: My File#1.txt becomes My%20File%231.txt.
	 */
	protected String fullyEncodeLink(String value) {
		return StringEscapeUtils.escapeHtml(value.replace("%", "%25").replace(" ", "%20").replace("+", "%2B").replace("'", "%27").replace("#", "%23"));
	}
	
	/**
	 * Status line and headers only, with no entity.
	 */
	protected void sendOKNoContent(DefaultHttpServerConnection serverConnection) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * Serves a file inline. The MIME type comes from the extension; a name without a dot or with
	 * an unknown extension gets application/x-filehost. Content-Length is File.length, and the
	 * entity streams the file instead of loading it into memory.
	 */
	protected void sendFileContent(DefaultHttpServerConnection serverConnection, File file) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		
		String ext = "-";
		// Extension is the text after the last dot. Example: archive.tar.gz gives gz.
		if(!(file.getName().lastIndexOf(".") == -1)) ext = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
		
		String contType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (contType == null) contType = "application/x-filehost";
		
		response.setHeader("Content-Type", contType);
		response.setHeader("Content-Length", "" + file.length());
		// The file is opened before any header is sent, so a missing file throws here and no
		// partial response goes out.
		response.setEntity(new InputStreamEntity(new FileInputStream(file), file.length()));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * As sendFileContent, but with Content-Disposition attachment so the browser saves the file
	 * under its own name instead of showing it.
	 */
	protected void sendFileDownloadContent(DefaultHttpServerConnection serverConnection, File file) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		
		String ext = "-";
		if(!(file.getName().lastIndexOf(".") == -1)) ext = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
		
		String contType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (contType == null) contType = "application/x-filehost";
		
		response.setHeader("Content-Type", contType);
		// The file name goes into the quoted header value as is.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		response.setHeader("Content-Length", "" + file.length());
		response.setEntity(new InputStreamEntity(new FileInputStream(file), file.length()));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * Serves a raw resource. available() gives both Content-Length and the entity length, so it
	 * must report the whole resource for the response to be complete. cache adds a ten-minute
	 * max-age.
	 */
	protected void sendResourceContent(DefaultHttpServerConnection serverConnection, int resID, String mimeType, boolean cache) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		InputStream input = mContext.getResources().openRawResource(resID);
		
		if (cache) response.setHeader("Cache-Control", "max-age=600, must-revalidate");
		
		response.setHeader("Content-Length", "" + input.available());
		response.setHeader("Content-Type", mimeType);
		response.setEntity(new InputStreamEntity(input, input.available()));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * Wraps the page body in getHTMLTemplate. The body is the format argument, not the format
	 * string, so % signs in it are safe, but the template around its %s must contain no other %
	 * sign. no-store keeps browsers from showing a stale listing after a change.
	 */
	protected void sendHTMLContent(DefaultHttpServerConnection serverConnection, String html, boolean loggedIn) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Content-Type", "text/html");
		response.setEntity(new StringEntity(String.format(getHTMLTemplate(loggedIn), html)));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * Sends markup as given, without the page template.
	 */
	protected void sendRawHTMLContent(DefaultHttpServerConnection serverConnection, String html) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Content-Type", "text/html");
		response.setEntity(new StringEntity(html));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}

	
	/**
     * Send not found.
     * 
     * @throws UnsupportedEncodingException
     * @throws HttpException
     * @throws IOException
     */
    protected void sendNotFound(DefaultHttpServerConnection serverConnection)
            throws UnsupportedEncodingException, HttpException, IOException {
        // Plain-text 404 body with no Content-Type header set.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 404, "NOT FOUND");
        StringEntity entity = new StringEntity("NOT FOUND");
        response.setEntity(entity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
    
    /**
     * Send moved permanently.
     * 
     * @throws UnsupportedEncodingException
     * @throws HttpException
     * @throws IOException
     */
    protected void sendMovedPermanently(DefaultHttpServerConnection serverConnection, String destination)
            throws UnsupportedEncodingException, HttpException, IOException {
        // 301 with no body. Location is used as given, so callers pass paths already encoded by
        // formatForMovedPermanently or built by getRedirectLocation.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 301, "Moved Permanently");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Location", destination);
        response.setHeader("Content-Type", "text/html");
        serverConnection.sendResponseHeader(response);
    }
    
    /**
     * Send the current progress.
     * 
     * @throws IOException
     * @throws HttpException
     */
    protected void sendXMLProgress(DefaultHttpServerConnection serverConnection)
            throws IOException, HttpException {
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "text/xml");
        
        // Same text as XML_PROGRESS_TEMPLATE; %d takes mProgress as it is at this moment, so two
        // polls during one upload can differ.
        StringEntity stringEntity = new StringEntity(
                String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT><PROGRESS>%d</PROGRESS></DOCUMENT>", mProgress));
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
    
    /**
     * Send the battery remaining.
     * 
     * @throws IOException
     * @throws HttpException
     */
    protected void sendXMLBattRemaining(DefaultHttpServerConnection serverConnection)
            throws IOException, HttpException {
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "text/xml");
        
        // Same text as XML_BATT_REMAINING_TEMPLATE, filled with the latest value from
        // batteryReceiver.
        StringEntity stringEntity = new StringEntity(
                String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT><BATTREMAINING>%s</BATTREMAINING></DOCUMENT>", mBattRemaining));
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }

    /**
     * Send wifi signal strength.
     * 
     * @throws IOException
     * @throws HttpException
     */
    protected void sendWiFiSignalStrength(DefaultHttpServerConnection serverConnection)
            throws IOException, HttpException {
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "text/xml");
        // The service lookup is guarded; a null manager leaves rssi at 0.
        WifiManager wifiManager = null;

        try {
            wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {e.printStackTrace();}
        
        int rssi = 0;
        
        if (wifiManager != null) {
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rssi = wifiInfo.getRssi();
        }
        
        String percentage = "N/A";
        
        // Maps RSSI in dBm to 5 % steps 2.25 dBm wide, from 0 at -97.75 or below to 100 above -55.
        // rssi is an int, so the fractional bounds fall between values. Example: -70 is above
        // -70.75 and at most -68.5, giving 65.
        if (rssi <= -97.75)
            percentage = "0";
        else if (rssi >  -97.75 && rssi <= -95.5)
            percentage = "5";
        else if (rssi >  -95.5 && rssi <= -93.25)
            percentage = "10";
        else if (rssi >  -93.25 && rssi <= -91)
            percentage = "15";
        else if (rssi >  -91 && rssi <= -88.75)
            percentage = "20";
        else if (rssi >  -88.75 && rssi <= -86.5)
            percentage = "25";
        else if (rssi >  -86.5 && rssi <= -84.25)
            percentage = "30";
        else if (rssi >  -84.25 && rssi <= -82)
            percentage = "35";
        else if (rssi >  -82 && rssi <= -79.75)
            percentage = "40";
        else if (rssi >  -79.75 && rssi <= -77.5)
            percentage = "45";
        else if (rssi >  -77.5 && rssi <= -75.25)
            percentage = "50";
        else if (rssi >  -75.25 && rssi <= -73)
            percentage = "55";
        else if (rssi >  -73 && rssi <= -70.75)
            percentage = "60";
        else if (rssi >  -70.75 && rssi <= -68.5)
            percentage = "65";
        else if (rssi >  -68.5 && rssi <= -66.25)
            percentage = "70";
        else if (rssi >  -66.25 && rssi <= -64)
            percentage = "75";
        else if (rssi >  -64 && rssi <= -61.75)
            percentage = "80";
        else if (rssi >  -61.75 && rssi <= -59.5)
            percentage = "85";
        else if (rssi >  -59.5 && rssi <= -57.25)
            percentage = "90";
        else if (rssi >  -57.25 && rssi <= -55)
            percentage = "95";
        else if (rssi > -55)
            percentage = "100";

        // Same text as XML_WIFI_SIGNAL_STRENTH_TEMPLATE, with the percentage as text.
        StringEntity stringEntity = new StringEntity(
                String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT><WIFISIGNALSTRENTH>%s</WIFISIGNALSTRENTH></DOCUMENT>", percentage));
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }

    /**
     * Send a ZIP archive which contains many files and directory.
     * 
     * @param files The files to add to the ZIP archive.
     * @param base The base directory.
     * @throws IOException
     * @throws HttpException
     */
    protected void sendZipFiles(DefaultHttpServerConnection serverConnection, File[] files, File base)
            throws IOException, HttpException {
        // Streams several items as one zip attachment. StreamingZIPEntity receives the files and
        // base together and produces the archive bytes as the entity is sent.
        StreamingZIPEntity entity;
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "application/zip");
        // The download name comes from MemoryUtils.getTimestamp plus .zip.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + MemoryUtils.getTimestamp() + ".zip\"");
        
        entity = new StreamingZIPEntity(mContext, files, base);
        response.setEntity(entity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
    
    /**
     * Send a ZIP archive.
     * 
     * @param dir The folder to compress
     * @throws IOException
     * @throws HttpException
     */
    protected void sendZipDirectory(DefaultHttpServerConnection serverConnection, String dir)
            throws IOException, HttpException {
        // Streams one folder as a zip attachment named after the folder. Example: /sdcard/Music
        // gives Music.zip.
        StreamingZIPEntity entity;
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "application/zip");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + new File(dir).getName() + ".zip\"");
        
        entity = new StreamingZIPEntity(mContext, dir);
        response.setEntity(entity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }

    /**
     * Send thumbnail JPEGs.
     * 
     * @param file The source file
     * @param icon Whether to send a small icon-sized thumbnail.
     * @throws IOException
     * @throws HttpException
     */
    protected void sendThumbnailContent(DefaultHttpServerConnection serverConnection, File file, boolean icon)
            throws IOException, HttpException {
        // Branch order: icon pictures, full pictures, then everything that is not music (icon
        // video, video, icon APK, APK, other), and last music, which always gets the fixed music
        // icon. A null bitmap from a helper falls back to a bundled icon; exceptions go to the
        // caller, which sends a placeholder.
        if (icon && MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.picture))) {
            Bitmap rbm = null;
            
            // Platform thumbnail helpers are called only on API 5 and later; below that an icon
            // request gets the bundled picture icon.
            if (Integer.parseInt(Build.VERSION.SDK) >= 5)
                rbm = StaticWraps.PicThumbnailWrap.getMicroThumbnail(mContext, file.getAbsolutePath(), ICON_HEIGHT, ICON_WIDTH);
            
            if (rbm == null) {
                sendResourceContent(serverConnection, R.raw.picture, "image/png", false);
            }
            
            else {
                // Compressed into memory first so Content-Length is known before the header is
                // sent.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                rbm.compress(Bitmap.CompressFormat.JPEG, ICON_QUALITY, output);
                HttpResponse response;
                response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
                response.setHeader("Content-Type", "image/jpeg");
                response.setHeader("Content-Length", "" + output.size());
                response.setEntity(new ByteArrayEntity(output.toByteArray()));
                
                serverConnection.sendResponseHeader(response);
                serverConnection.sendResponseEntity(response);
            }
        } else if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.picture))) {
            Bitmap rbm;
            
            // Basic validation
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header. Sizes of -1 mean the file could not
            // be decoded, and the IOException makes the caller send the picture placeholder.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            if (options.outWidth == -1 || options.outHeight == -1)
                throw new IOException();
            
            /**
             * Check if we need to scale the pic.
             * If no, serve it directly.
             */
            
            if (!GeneralUtils.needsScaling(file.getAbsolutePath(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH)) {
                // Images that GeneralUtils.needsScaling reports as small enough are sent unchanged
                // as files.
                sendFileContent(serverConnection, file);
            } else {
            
	            // On API 5 and later the platform helper makes the thumbnail; below that
	            // GeneralUtils scales the bitmap to the thumbnail height and passes it to
	            // getTargetBitmap.
	            if (Integer.parseInt(Build.VERSION.SDK) >= 5)
	                rbm = StaticWraps.PicThumbnailWrap.getMiniThumbnail(mContext, file.getAbsolutePath(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH);
	            else
	                rbm = GeneralUtils.getTargetBitmap(GeneralUtils.getScaledBitmap(file.getAbsolutePath(), THUMBNAIL_HEIGHT), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH);
	            if (rbm == null) {
	                sendResourceContent(serverConnection, R.raw.picture, "image/png", false);
	            } else {
	                ByteArrayOutputStream output = new ByteArrayOutputStream();
	                // Full thumbnails use quality 80, lower than the icons' 100, to keep them
	                // small.
	                rbm.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, output);
	                HttpResponse response;
	                response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
	                response.setHeader("Content-Type", "image/jpeg");
	                response.setHeader("Content-Length", "" + output.size());
	                response.setEntity(new ByteArrayEntity(output.toByteArray()));
	                
	                serverConnection.sendResponseHeader(response);
	                serverConnection.sendResponseEntity(response);
	            }
            }
        } else if (!MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.music))) {
            // Everything but music enters here; music files go straight to the fixed music icon at
            // the end.
            if (icon && MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film))) {
                Bitmap rbm = null;
                
                // Video thumbnails use the same API 5 guard as pictures; below it the film icon is
                // sent.
                if (Integer.parseInt(Build.VERSION.SDK) >= 5)
                    rbm = StaticWraps.VidThumbnailWrap.getMicroThumbnail(mContext, file.getAbsolutePath(), ICON_HEIGHT, ICON_WIDTH);
            
                if (rbm == null) {
                    sendResourceContent(serverConnection, R.raw.film, "image/png", false);
                }
                
                else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    rbm.compress(Bitmap.CompressFormat.JPEG, ICON_QUALITY, output);
                    HttpResponse response;
                    response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
                    response.setHeader("Content-Type", "image/jpeg");
                    response.setHeader("Content-Length", "" + output.size());
                    response.setEntity(new ByteArrayEntity(output.toByteArray()));
                    
                    serverConnection.sendResponseHeader(response);
                    serverConnection.sendResponseEntity(response);
                }
            } else if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film))) {
                Bitmap rbm = null;
                
                if (Integer.parseInt(Build.VERSION.SDK) >= 5)
                    rbm = StaticWraps.VidThumbnailWrap.getMiniThumbnail(mContext, file.getAbsolutePath(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH);
                
                if (rbm == null) {
                    sendResourceContent(serverConnection, R.raw.film, "image/png", false);
                } else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    rbm.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, output);
                    HttpResponse response;
                    response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
                    response.setHeader("Content-Type", "image/jpeg");
                    response.setHeader("Content-Length", "" + output.size());
                    response.setEntity(new ByteArrayEntity(output.toByteArray()));
                    
                    serverConnection.sendResponseHeader(response);
                    serverConnection.sendResponseEntity(response);
                }
            }

            else if (icon && MemoryUtils.getExtension(file).equalsIgnoreCase("apk")) {
        		// APK icons are fetched without an API-level guard, unlike the picture and video
        		// helpers.
        		Bitmap rbm = StaticWraps.AppThumbnailWrap.getThumbnail(mContext, file.getAbsolutePath(), ICON_HEIGHT, ICON_WIDTH);

        		if (rbm == null) {
            		// A missing APK icon falls back to the zip image.
            		sendResourceContent(serverConnection, R.raw.zip, "image/png", false);
        		} else {
        			ByteArrayOutputStream output = new ByteArrayOutputStream();
        			rbm.compress(Bitmap.CompressFormat.JPEG, ICON_QUALITY, output);
        			HttpResponse response;
        			response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        			response.setHeader("Content-Type", "image/jpeg");
        			response.setHeader("Content-Length", "" + output.size());
        			response.setEntity(new ByteArrayEntity(output.toByteArray()));
		            
        			serverConnection.sendResponseHeader(response);
        			serverConnection.sendResponseEntity(response);
        		}
            }

            else if (MemoryUtils.getExtension(file).equalsIgnoreCase("apk")) {
        		// A full thumbnail of an APK is its icon at 72 by 72.
        		Bitmap rbm = StaticWraps.AppThumbnailWrap.getThumbnail(mContext, file.getAbsolutePath(), APP_THUMBNAIL_HEIGHT, APP_THUMBNAIL_WIDTH);

        		if (rbm == null) {
            		sendResourceContent(serverConnection, R.raw.zip, "image/png", false);
        		} else {
        			ByteArrayOutputStream output = new ByteArrayOutputStream();
        			rbm.compress(Bitmap.CompressFormat.JPEG, APP_THUMBNAIL_QUALITY, output);
        			HttpResponse response;
        			response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        			response.setHeader("Content-Type", "image/jpeg");
        			response.setHeader("Content-Length", "" + output.size());
        			response.setEntity(new ByteArrayEntity(output.toByteArray()));
		            
        			serverConnection.sendResponseHeader(response);
        			serverConnection.sendResponseEntity(response);
        		}
            } else {
                // Files of any other type get the page icon.
                sendResourceContent(serverConnection, R.raw.page, "image/png", false);
            }
        } else {
            // Music files always get the music icon here, whatever the icon flag.
            sendResourceContent(serverConnection, R.raw.music, "image/png", false);
        }
    }
    
    /**
     * Send a scaled-down photo as JPEG.
     * 
     * @param file The source file
     * @throws IOException
     * @throws HttpException
     */
    protected void sendGalleryContent(DefaultHttpServerConnection serverConnection, File file)
            throws IOException, HttpException {
		// Sends a picture scaled by GeneralUtils.getScaledBitmap with 400 as the size, as JPEG at
		// quality 60.
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		
		response.setHeader("Content-Type", "image/jpeg");
		Bitmap bm = GeneralUtils.getScaledBitmap(file.getAbsolutePath(), 400);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, output);
        response.setHeader("Content-Length", "" + output.size());
        response.setEntity(new ByteArrayEntity(output.toByteArray()));
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
    
    /**
     * Send directory size.
     * 
     * @param file The directory
     * @throws IOException
     * @throws HttpException
     */
    protected void sendDirectorySize(DefaultHttpServerConnection serverConnection, File file)
            throws IOException, HttpException {
        // The folder size is computed while the request waits; any failure, such as an unreadable
        // folder, yields N/A.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "text/xml");
        
        String dirSize = "N/A";
        
        try {
            // formatSize turns the byte count into the readable text placed in the SIZE element.
            dirSize = MemoryUtils.formatSize(MemoryUtils.getDirectorySize(file));
        } catch (Exception ex) {}
        
        StringEntity stringEntity = new StringEntity(
                String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT><SIZE>%s</SIZE></DOCUMENT>", dirSize));
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
    
    /**
     * Send rescan media request response.
     * 
     * @throws IOException
     * @throws HttpException
     */
    protected void sendRescanMedia(DefaultHttpServerConnection serverConnection)
            throws IOException, HttpException {
        // Asks the media scanner to rescan external storage by broadcasting ACTION_MEDIA_MOUNTED
        // for its path. Both status messages are escaped for JavaScript only, not for HTML.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "text/xml");
        StringEntity stringEntity;
        
        try {
            mContext.sendBroadcast(
                new Intent(android.content.Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + MemoryUtils.externalMemoryName())));
            stringEntity = new StringEntity(
                String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT><STATUS>%s</STATUS></DOCUMENT>",
                    gS(R.string.rescanning_media, false, true)));
        } catch (Exception e) {
            stringEntity = new StringEntity(
                String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT><STATUS>%s</STATUS></DOCUMENT>",
                    gS(R.string.rescanning_media_failed, false, true)));
        }
        
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
    
    /**
     * Send a media playlist.
     * 
     * @param dir Directory of the playlist.
     * @param order Order of the playlist.
     * @throws IOException
     * @throws HttpException
     */
    protected void sendMediaPlaylist(DefaultHttpServerConnection serverConnection, String dir, String order)
            throws IOException, HttpException {
        // Builds an M3U playlist of the music and video files directly in dir, sorted by the order
        // code with name ascending as default. Each entry gets an #EXTINF line from the media
        // store's artist and title, or Unknown Artist and the file name, then an absolute URL of
        // scheme, mIP, mPort and the file path.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        String playlist = "#EXTM3U\n\n";
        String http = "http://";
        
        if (mSSL)
            http = "https://";
        
        String url = http + mIP + ":" + mPort;
        ContentResolver resolver = mContext.getContentResolver();
        String[] selection = new String[] {MediaStore.MediaColumns.DATA,
                                           MediaStore.Audio.AudioColumns.ARTIST,
                                           MediaStore.Audio.AudioColumns.TITLE };
        Cursor cursor;
        String extInf;
        File directory = new File(dir);
        
        try {
            File[] files = directory.listFiles();
            
            // An unreadable or empty folder yields a playlist holding only the header.
            if (files != null && files.length > 0) {
        		Comparator<File> comp;
        		
            	if (order.equalsIgnoreCase(Q_LAST_MOD_DESC))
            		comp = mLastModDesc;
            	else if (order.equalsIgnoreCase(Q_LAST_MOD_ASC))
            		comp = mLastModAsc;
            	else if (order.equalsIgnoreCase(Q_SIZE_DESC))
        			comp = mSizeDesc;
            	else if (order.equalsIgnoreCase(Q_SIZE_ASC))
        			comp = mSizeAsc;
            	else if (order.equalsIgnoreCase(Q_NAME_DESC))
        			comp = mNameDesc;
            	else if (order.equalsIgnoreCase(Q_NAME_ASC))
        			comp = mNameAsc;
            	else if (order.equalsIgnoreCase(Q_TYPE_DESC))
            		comp = mTypeDesc;
            	else if (order.equalsIgnoreCase(Q_TYPE_ASC))
            		comp = mTypeAsc;
            	else
        			comp = mNameAsc;

            	Arrays.sort(files, comp);
            			
                for (File file:files) {
                    if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.music)) ||
                            MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film))) {
                        try {
                            // Looks the file up by its path in the audio table; a file without a
                            // row there gets the Unknown Artist line.
                            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection,
                                    MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()}, null);
                            
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                extInf = "#EXTINF:-1," + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)) + " - " +
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)) + "\n";
                            } else {
                                extInf = "#EXTINF:-1,Unknown Artist - " + file.getName() + "\n";
                            }
                            
                            // The cursor is closed on both the found and not-found paths; a failed
                            // query falls into the catch below.
                            if (cursor != null)
                                cursor.close();
                        } catch (Exception e) {
                            extInf = "#EXTINF:-1,Unknown Artist - " + file.getName() + "\n";
                        }
                        
                        playlist += extInf + url + getWithoutRoot(file) + "\n\n";
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing or sorting resets the playlist to the bare header.
            playlist = "#EXTM3U\n\n";
        }

        StringEntity stringEntity = new StringEntity(playlist);
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Length", "" + playlist.length());
        // Download name: folder name plus _playlist.m3u.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + directory.getName() + "_playlist.m3u\"");
        response.setHeader("Content-Type", "audio/x-mpegurl");
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }

	
	/**
	 * Returns one tree node's children as li items for the tree's ajax loader. Folders come first,
	 * then files when showFiles is true, each group sorted by name; a missing, empty or unreadable
	 * folder gives an empty 200 body.
	 */
	protected void sendTreeNodeChildren(DefaultHttpServerConnection serverConnection, String path, boolean showFiles) throws IOException, HttpException
	{
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Content-Type", "text/html");
		StringBuilder treeNodeChildren = new StringBuilder("");
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory() &&
			dir.listFiles() != null && dir.listFiles().length > 0)
		{
			File[] tempfiles = dir.listFiles();
			Vector<File> fileList = new Vector<File>();
			Vector<File> dirList = new Vector<File>();
			for(File file: tempfiles)
            {
				if(file.isDirectory())
					dirList.add(file);
				else
				{	if(showFiles)
						fileList.add(file);
				}
            }
			File[] dirListArray = dirList.toArray(new File[dirList.size()]);
			File[] fileListArray = fileList.toArray(new File[fileList.size()]);
			Arrays.sort(dirListArray, mNameAsc);
			Arrays.sort(fileListArray, mNameAsc);
			// Folders and files are joined with the folders first, matching the listing page's
			// default order.
			File[] files = (File[])ArrayUtils.addAll(dirListArray, fileListArray);
			for(File file: files)
			{
				String name = file.getName();
				String link = file.getAbsolutePath();
				// The visible name is HTML-escaped; the link is URL-encoded and HTML-escaped by
				// fullyEncodeLink.
				name = StringEscapeUtils.escapeHtml(name);
				link = fullyEncodeLink(link);
				// The type follows the first extension list that matches, in the order below, and
				// becomes the rel attribute that picks the node's icon.
				String type = "page";
				if (file.isFile())
				{
					if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.picture)))
						type = "picture";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.music)))
						type = "music";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film)))
						type = "film";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.zip)))
						type = "zip";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.playlist)))
						type = "playlist";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.pdf)))
						type = "pdf";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.csv)))
						type = "csv";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.excel)))
						type = "excel";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.powerpoint)))
						type = "powerpoint";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.web)))
						type = "web";
					else if(MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.word)))
						type = "word";
				}
				else
					type = "folder";
				// The id comes from the hash of the encoded link, so the same folder gets the same
				// id on every load and the tree's cookie state can refer to it.
				String id = "doob_tree_" + link.hashCode();
				if (file.isDirectory())
				{
					// Folders get a trailing slash and the jstree-closed class, so the tree shows
					// them as expandable and fetches their children on demand.
					link = link + "/";
					treeNodeChildren.append("<li id=\"" + id + "\" " + "nodepath" + "=\"" + link + "\" rel=\"" + type + "\" class=\"jstree-closed\"><a href=\"" + link + "\">" + name + "</a></li>");
				}
				else
				{
					// the name goes into a JavaScript string literal, so quotes in it must be escaped
					if (type.equalsIgnoreCase("picture"))
						treeNodeChildren.append("<li id=\"" + id + "\" " + "nodepath" + "=\"" + link + "\" rel=\"" + type + "\"><a href=\"javascript:$.prettyPhoto.open(['" + link + "'],['" + StringEscapeUtils.escapeJavaScript(name) + "'],['']);\">" + name + "</a></li>");
					else
						treeNodeChildren.append("<li id=\"" + id + "\" " + "nodepath" + "=\"" + link + "\" rel=\"" + type + "\"><a href=\"" + link + "\" target=\"_blank\">" + name + "</a></li>");
				}
			}
		}
		// Items are appended without a wrapping list; the tree inserts them under the expanded
		// node.
		response.setEntity(new StringEntity(treeNodeChildren.toString()));
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);		
	}

	/**
	 * Keeps everything up to and including the last slash. Example: sdcard/DCIM/a.jpg gives
	 * sdcard/DCIM/; a name without a slash gives an empty string, meaning the root.
	 */
	protected String extractCurDir(String curDir)
	{
		return curDir.indexOf("/") > -1 ? curDir.substring(0, curDir.lastIndexOf("/") + 1) : "";
	}
	
	/**
	 * Parent path of dir. A directory with no parent, such as /, gives an empty string, because
	 * getParent returns null and the exception is caught.
	 */
	protected String getParentWithoutRoot(File dir)
	{
		String result = "";
		try
		{
			result = dir.getParent().substring(0);
		}
		catch (Exception ex)
		{
		}
		return result;
	}
	
	/**
	 * Absolute path of the file, leading slash included.
	 */
	protected String getWithoutRoot(File file)
	{
		return file.getAbsolutePath().substring(0);	
	}

	/**
	 * Target folder for a copy or move, ending in /. Without a name value it is the item's own
	 * folder. A name value is taken as an absolute folder path and created with its parents if
	 * missing. Example: name=/sdcard/Backup gives /sdcard/Backup/. If creation fails an
	 * IOException carries a localized message.
	 */
	protected String getCreateCopyPath(File file, QueryManager queryManager) throws IOException
	{
		String newPath = file.getParent() + "/";
		if (queryManager != null)
		{
			String name = queryManager.getValue("name");
			if (!name.equalsIgnoreCase(""))
			{
				if (name.lastIndexOf("/")	!= (name.length() - 1))
					name += "/";
				File newDir = new File(name);
				if (!newDir.exists())
				{
					if (!newDir.mkdirs())
						throw new IOException(gS(R.string.directory_could_not_be_created, true, false));
				}
				newPath = name;
			}					
		}
		return newPath;
	}
	
	/**
	 * Turns a request path into a file-system path by adding the root slash. Example: sdcard/Music
	 * becomes /sdcard/Music.
	 */
	protected String modifyPath(String path)
	{
		return "/" + path;
	}

	/**
	 * Builds a site-absolute redirect. Example: curDir sdcard/DCIM/ with query order=10 gives
	 * /sdcard/DCIM/?order=10; an empty query adds no ?.
	 */
	protected String getRedirectLocation(String curDir, String persistantQuery)
	{
		return "/" + curDir + (!persistantQuery.equals("") ? ("?" + persistantQuery) : persistantQuery);
	}
	
	/**
	 * URL-encodes each path segment and joins them with /, dropping empty segments and the leading
	 * slash; the result ends in / unless empty. Example: /sdcard/My Files gives sdcard/My+Files/,
	 * since URLEncoder writes a space as +, which fullyDecodeString turns back into a space.
	 */
	protected String formatForMovedPermanently(String path)
	{
		String result = "";
		StringTokenizer tokens = new StringTokenizer(path, "/", false);
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			try
			{
				result = result + URLEncoder.encode(token, "utf8") + "/"; 
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is a charset every Java platform must support; if encoding still fails the
				// result is empty, which getRedirectLocation turns into /.
				result = "";
				break;
			}
		}
		return result;
	}

	/**
	 * Checks a urlencoded login POST. The body is read in full with the default charset, the
	 * password is everything after its first =, and it is decoded like a URI. On a match the
	 * browser is redirected to / with an id cookie set to cookieID for the whole site; otherwise
	 * 401 with the login form and an error.
	 */
	protected void handleLoginRequest(DefaultHttpServerConnection serverConnection, HttpRequest request, RequestLine requestLine, String cookieID, String title, boolean loggedIn) throws HttpException, IOException
	{
		// read the content of the login POST form, and see if the password is correct
		BasicHttpEntityEnclosingRequest enclosingRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine());
		enclosingRequest.setHeaders(request.getAllHeaders());
		serverConnection.receiveRequestEntity(enclosingRequest);
		InputStream input = enclosingRequest.getEntity().getContent();
		InputStreamReader reader = new InputStreamReader(input);
		StringBuffer form = new StringBuffer();
		for (int c = reader.read(); c != -1; c = reader.read())
			form.append((char)c);
		// Relies on getLoginForm's form having a single field; with a second field its text would
		// end up inside the password.
		String password = form.substring(form.indexOf("=") + 1);
		password = fullyDecodeString(password);
		if (password.equals(mPassword))
		{
			// this is a successful login, so create a cookie and redirect to homepage
			HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), HttpStatus.SC_MOVED_TEMPORARILY, "Found");
			response.addHeader("Location", "/");
			// The cookie's path is /, so the browser sends it with every request to this server,
			// where handleRequest looks for it.
			response.addHeader("Set-Cookie", "id=" + cookieID + "; path=/");
			response.setEntity(new StringEntity("<html><head><title>" + title + "</title></head><body>Correct!</body></html>"));
			serverConnection.sendResponseHeader(response);
			serverConnection.sendResponseEntity(response);
		}
		else
		{
			// this is an unsuccessful login, so return a new login form
			HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), HttpStatus.SC_UNAUTHORIZED, "Unauthorized");
			// The failed login page goes through the template like any other page, with the error
			// message under the form.
			response.setEntity(new StringEntity(String.format(getHTMLTemplate(loggedIn), getLoginFormWithError())));
			serverConnection.sendResponseHeader(response);
			serverConnection.sendResponseEntity(response);
		}
	}

	// Serves a bundled resource or a dynamic response for the given path; returns false if the path is not handled here.
	protected boolean handleGetRequest(DefaultHttpServerConnection serverConnection, String uri, QueryManager qm)
			throws IOException, HttpException
	{
		// Matching is by substring anywhere in the uri and the first entry that matches wins, so
		// an entry whose text contains another entry's must come before it. Bundled files get the
		// ten-minute cache header; status endpoints are built on each request.
		boolean result = true;

		// Each branch maps one path to a raw resource and MIME type. The background is the only
		// entry read from a drawable, and it and the favicon are sent without the cache header.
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
			// Tree node requests need a nodepath value; get_node.html lists files as well,
			// get_node_no_files.html only folders. The first name is not a substring of the
			// second, so the test below tells them apart.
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

		// false means no branch matched the uri.
		return result;
	}

    
    /**
     * Acts on one path after login. New-folder and rename requests are handled even when the path
     * does not exist; other queries need an existing folder or file and then pick an operation by
     * the action code. Operations that change files end in a redirect to a listing; failures show
     * an error page with a link back.
     */
    protected void handleGetFileManagementRequest(DefaultHttpServerConnection serverConnection, String path, String query, QueryManager queryManager, String curDir, String persistantQuery, boolean isPro, String proURL, boolean allowFullNavigation, String backText, boolean backToRoot, boolean loggedIn, int disChan, boolean showTreeview) throws IOException, HttpException
    {
    	// Extract the path
    	File file = new File(path); 
    	
    	// Check if query is new folder or rename
    	if (!query.equalsIgnoreCase(Q_NEW_FOLDER) && !query.equalsIgnoreCase(Q_RENAME))
    	{
			// Check for valid path
	    	if (!file.isDirectory() && !file.isFile())
			{
				// Neither a folder nor a file: an error page with the missing path, linking back
				// to the root listing.
				sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.cannot_find_file_or_directory, true, false) + " " +  path, "", persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
			}
	    	else if (file.isDirectory())
	    	{	
	    		// Get parent path (without root)
	    		String parent = getParentWithoutRoot(file);
	    		// Parent as an encoded relative path; redirects go here after this folder is
	    		// deleted or zipped.
	    		parent = formatForMovedPermanently(parent);
	    		
	    		// Initialise order and view
	    		String order = "";
	    		String view = "";
	    		String page = "";
	    		String mode = "";
	    		String search = "";
	    		// A request without a query leaves all these empty, which selects the default view
	    		// and order.
	    		if (queryManager != null)
	    		{
	    			order = queryManager.getValue("order");
	    			view = queryManager.getValue("view");
	    			page = queryManager.getValue("page");
	    			mode = queryManager.getValue("mode");
	    			search = queryManager.getValue("search");
	    		}
	    		
	    		// Check for query values
	        	if (query.equalsIgnoreCase(Q_DELETE)) // Delete a directory
	    		{
	        		try
	        		{
	        			// Delete the directory and all sub files/folders
	        			MemoryUtils.deleteDirectory(mContext, file);
	        			// Back to the parent, since this folder no longer exists.
	        			sendMovedPermanently(serverConnection, getRedirectLocation(parent, persistantQuery));
	        		}
	        		catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.directory_could_not_be_deleted, true, false) + "<BR>" + e.toString(), parent, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_COPY)) // Copy a directory
	    		{
	    			try
	    			{
	    				// Get path to create copy into
	    				String newPath = getCreateCopyPath(file, queryManager);
	    				
	    				// Check if copy of is needed, in case the file is being copied into the current directory
	        			String copyOf = "";
	        			// Copying into the item's own folder prefixes the copy's name with Copy
	        			// of. Example: copying /sdcard/Docs with no name gives /sdcard/Copy of
	        			// Docs.
	        			if (newPath.equalsIgnoreCase(file.getParent() + "/"))
	        			{
	        				copyOf = "Copy of ";
	        			}
	        			
	        			// Create the directory copy
	        			MemoryUtils.copyDirectory(mContext, file, newPath + copyOf + file.getName());
	        			// Redirects to the destination folder so the new copy is in view.
	        			sendMovedPermanently(serverConnection, getRedirectLocation(formatForMovedPermanently(getWithoutRoot(new File(newPath))), persistantQuery));  // Send to the destination directory
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_copied, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_MOVE)) // Move a directory
	    		{
	    			try
	    			{
	    				// Get path to create copy into
	    				String newPath = getCreateCopyPath(file, queryManager);
	        			
	        			// Move the directory
	        			if (!newPath.equalsIgnoreCase(file.getParent() + "/"))
	        			{
	        				MemoryUtils.moveDirectory(mContext, file, newPath + file.getName());
	        			}
	        			
	        			// View new destination depending on mode selected
	        			if (mode.equalsIgnoreCase(Q_TREE))
	            		{
	        				sendMovedPermanently(serverConnection, getRedirectLocation(parent, persistantQuery));	
	            		}
	            		else
	            		{
	            			sendMovedPermanently(serverConnection, getRedirectLocation(formatForMovedPermanently(getWithoutRoot(new File(newPath))), persistantQuery));
	            		}
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_moved, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_ZIP)) // Zip a directory
	    		{
	    			try
	    			{
	    				// Zip the directory
	    				MemoryUtils.zipDirectory(mContext, path, null, null);
	    				sendMovedPermanently(serverConnection, getRedirectLocation(parent, persistantQuery));  // Send back to parent directory
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.directory_could_not_be_zipped, true, false) + "<BR>" + e.toString(), parent, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_ZIP_DOWNLOAD)) // Zip a directory for download
	    		{
	    			try
	    			{
	    				// Zip the directory and send for download
	    				sendZipDirectory(serverConnection, path);
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.directory_could_not_be_zipped_download, true, false) + "<BR>" + e.toString(), parent, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_STREAM_MEDIA)) // Play a playlist of a directory
	    		{
	    			// order is passed on so the playlist follows the listing's sort.
	    			sendMediaPlaylist(serverConnection, path, order);
	    		}
	    		else if (query.equalsIgnoreCase(Q_SIZE)) // Send directory size
	    		{
	    			// Answers the page script's size request for this folder with a small XML
	    			// document.
	    			sendDirectorySize(serverConnection, file);
	    		}
	    		else if (query.equalsIgnoreCase(Q_HIDE_MEDIA))
	    		{
	    			// Keeps curDir up to its last slash, then encodes it for the redirect back to
	    			// the listing.
	    			curDir = extractCurDir(curDir);
	    			curDir = formatForMovedPermanently(curDir);
	    			try
	            	{
	    				// true hides the folder's media; the branch below passes false to unhide
	    				// it.
	    				MemoryUtils.manageNomediaFileRescan(mContext, file, true);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));	
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.media_could_not_be_hidden, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else if (query.equalsIgnoreCase(Q_UNHIDE_MEDIA))
	    		{
	    			curDir = extractCurDir(curDir);
	    			curDir = formatForMovedPermanently(curDir);
	    			try
	            	{
	    				MemoryUtils.manageNomediaFileRescan(mContext, file, false);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));	
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.media_could_not_be_unhidden, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else // View directory
	    		{
	    			try
	        		{
	    				// Default view: the full listing page, in the view, order, page and mode
	    				// asked for.
	    				sendHTMLContent(serverConnection, getHTMLDirectory(curDir, persistantQuery, file, order, view, page, mode, search, isPro, proURL, allowFullNavigation, backText, backToRoot, disChan, showTreeview), loggedIn);
	        		}
	    			catch (Exception e)
	    			{
	    				// Any exception while building the page is logged and shown as an error
	    				// with a link to the parent.
	    				e.printStackTrace();
	    				sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.directory_could_not_be_dispalyed, true, false) + "<BR>" + e.toString(), parent, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	    			}
	    		}
	    	}
	    	else if (file.isFile())
			{
				// Get parent path (without root)
	    		curDir = extractCurDir(curDir);
	    		curDir = formatForMovedPermanently(curDir);
	    		
	    		// Copy/move mode
	    		String mode = ""; 
	    		if (queryManager != null)
				{
	    			mode = queryManager.getValue("mode");
				}
	    		
				if (query.equalsIgnoreCase(Q_DELETE)) // Delete a file
	    		{
					try
	            	{
						// Deletes the single file, then returns to its folder.
						MemoryUtils.deleteFile(mContext, file);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_deleted, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else if (query.equalsIgnoreCase(Q_COPY)) // Copy a file
	    		{
	    			try
	    			{
	    				// Get path to create copy into
	    				String newPath = getCreateCopyPath(file, queryManager);
	    				
	    				// Check if copy of is needed, in case the file is being copied into the current directory
	        			String copyOf = "";
	        			if (newPath.equalsIgnoreCase(file.getParent() + "/"))
	        			{
	        				copyOf = "Copy of ";
	        			}
	        			
	        			// Copy the file to the new path
	        			MemoryUtils.copyFile(mContext, file, newPath + copyOf + file.getName());
	        			sendMovedPermanently(serverConnection, getRedirectLocation(formatForMovedPermanently(getWithoutRoot(new File(newPath))), persistantQuery)); // Send to the destination directory
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_copied, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_MOVE)) // Move a file
	    		{
	    			try
	    			{
	    				// Get path to create copy into
	    				String newPath = getCreateCopyPath(file, queryManager);
	        			
	        			// Move the file
	        			if (!newPath.equalsIgnoreCase(file.getParent() + "/"))
	        			{
	        				// Moves the file only when the destination differs from its folder.
	        				MemoryUtils.moveFile(mContext, file, newPath + file.getName());
	        			}
	        			
	        			// View new destination depending on mode selected
	        			if (mode.equalsIgnoreCase(Q_TREE))
	            		{
	        				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));	
	            		}
	            		else
	            		{
	            			sendMovedPermanently(serverConnection, getRedirectLocation(formatForMovedPermanently(getWithoutRoot(new File(newPath))), persistantQuery));
	            		}
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_moved, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase(Q_UNZIP)) // Unzip a file
	    		{
	    			try
	            	{
	            		// Unpacks the archive, then shows the folder that holds it.
	            		MemoryUtils.unzipFile(mContext, file);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));	
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_unzipped, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else if (query.equalsIgnoreCase(Q_ZIP_DOWNLOAD)) // Download a file
	    		{
	    			// For a file, the zip-download code just sends it as an attachment.
	    			sendFileDownloadContent(serverConnection, file);
	    		}
	    		else if (query.equalsIgnoreCase(Q_DELETE_AFTER)) // Download and delete a temp file
	    		{
	    			// Sends the file and then deletes it; the delete runs after the whole body has
	    			// been written, and its result is ignored.
	    			sendFileDownloadContent(serverConnection, file);
	    			try
	    			{
	    				file.delete();
	    			}
	    			catch (Exception e)
	    			{
	    			}
	    		}
	    		else if (query.equalsIgnoreCase(Q_INSTALL)) // Install an APK
	    		{
	    			try
	    			{
	    				// Hands the APK to the system installer. FLAG_ACTIVITY_NEW_TASK is needed
	    				// because startActivity is called on a Context that need not be an
	    				// activity.
	    				String type = "application/vnd.android.package-archive";
	                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
	                	i.setDataAndType(Uri.fromFile(file), type);
	                	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						mContext.startActivity(i);
						
						// Redirect back to the main page
						sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    				// A failure is only logged; the browser returns to the listing either way.
	    				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    		}
	    		else if (query.equalsIgnoreCase(Q_RINGTONE)) // Set as ringtone
	    		{
	    			try
	    			{
	    				// Scanning and setting the ringtone finish later on scanner callbacks, so
	    				// the redirect does not wait for them.
	    				setRingtone(path, RingtoneManager.TYPE_RINGTONE);
	    				
	    				// Redirect back to the main page
	    				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    		}
	    		else if (query.equalsIgnoreCase(Q_WALLPAPER)) // Set as wallpaper
	    		{
	    			try
	    			{
	    				// Build dependant
	    				if (Integer.parseInt(Build.VERSION.SDK) >= 5)
	    				{
	    					StaticWraps.WallpaperWrap.setWallpaper(mContext, file);
	    				}
	    				
	    				// Redirect back to the main page
	    				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    		}
	    		else if ((query.equalsIgnoreCase(Q_THUMBNAIL)) || (query.equalsIgnoreCase(Q_ICON_THUMBNAIL))) // Send thumbnail of image or placeholder
	    		{
	    			try
	            	{
	    				// true for action 40 asks for a small icon, false for action 25 a full
	    				// thumbnail.
	    				sendThumbnailContent(serverConnection, file, query.equalsIgnoreCase(Q_ICON_THUMBNAIL));
	            	}
	            	catch (Exception e) // Send thumbnail failed, send placeholder
	            	{
	            		// Check for picture placeholder
	            		if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.picture)))
	            		{
	            			sendResourceContent(serverConnection, R.raw.picture, "image/png", false);
	            		}
	            		else if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.music)))
	            		{
	            			sendResourceContent(serverConnection, R.raw.music, "image/png", false);
	            		}
	            		else if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film)))
	            		{
	            			sendResourceContent(serverConnection, R.raw.film, "image/png", false);
	            		}
	            		else if (MemoryUtils.getExtension(file).equalsIgnoreCase("apk"))
	            		{
	            			sendResourceContent(serverConnection, R.raw.zip, "image/png", false);
	            		}
	            		else
	            		{
	            			sendResourceContent(serverConnection, R.raw.page, "image/png", false);	
	            		}
	            	}
	    		}
						
				// Display a media file
				else if (query.equalsIgnoreCase(Q_GALLERY))
				{
					try
	        		{
						sendFileContent(serverConnection, file);
	        		}
	        		catch (Exception e)
	        		{
	        			sendFileContent(serverConnection, file);
	        		}
				}
				else
	    		{
	    			// Any other action, or none, sends the file inline.
	    			sendFileContent(serverConnection, file);
	    		}
			}
    	}
    	else // Create a new folder or rename
    	{
    		// New folder: path is the folder being viewed and the name is appended to it. Rename:
    		// path is the item, and the redirect goes to its parent.
    		if (query.equalsIgnoreCase(Q_NEW_FOLDER))
    		{
    			curDir = extractCurDir(curDir);
    		}
    		else if (query.equalsIgnoreCase(Q_RENAME))
    		{
    			curDir = getParentWithoutRoot(file);
    		}
    		curDir = formatForMovedPermanently(curDir);
    		
    		if (queryManager != null)
    		{
    			String name = queryManager.getValue("name");
    			if (!name.equalsIgnoreCase(""))
    			{
    				try
    				{
    					if (query.equalsIgnoreCase(Q_NEW_FOLDER))
    					{
    						// Names with a .. segment are refused, so the new folder stays under
    						// path. The joined name goes through MemoryUtils.getUniqueFileName
    						// before creation.
    						if (!isWithinDirectory(name) || !MemoryUtils.createDirectory(mContext, MemoryUtils.getUniqueFileName(path + name)))
    						{
    							throw new IOException(gS(R.string.create_directory_failed, true, false));
    						}
    					}
    					else if (query.equalsIgnoreCase(Q_RENAME) && (!isWithinDirectory(name) || !MemoryUtils.renameFile(mContext, path, file.getParent() + "/" + name)))
    					{
    						// Rename keeps the item in its folder: the new name is joined to the
    						// parent, and a name with a .. segment fails the same way as a failed
    						// rename.
    						throw new IOException(gS(R.string.rename_failed, true, false));
    					}
    					sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
    				}
    				catch (Exception e)
    				{
    					// The message depends on the action; e.toString adds the cause.
    					sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(query.equalsIgnoreCase(Q_RENAME) ? R.string.rename_failed : R.string.directory_could_not_be_created, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
    				}
    			}
    			else
    			{
    				// A name parameter that is present but empty gets this error page.
    				sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.no_name_found_create_directory, true, false), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
    			}
    		}
    		else
    		{
    			// A request with no query at all gets this error page.
    			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.no_parameters_found_create_directory, true, false), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
    		}
    	}
    }
    
    /**
     * Runs a multi-item action and turns any exception into an error page. Failures of single
     * items inside processQuery are swallowed and do not reach here.
     */
    protected void handleQueryRequest(DefaultHttpServerConnection serverConnection, HttpRequest request, String path, String query, QueryManager queryManager, String curDir, String persistantQuery, boolean loggedIn) throws IOException, HttpException, UnsupportedEncodingException
    {
    	// Get the files sent to server
    	try
    	{
    		processQuery(path, query, queryManager, request, serverConnection, curDir, persistantQuery);
    	}
    	catch (Exception e)
    	{
    		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.could_not_complete_multiple_files, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
		}
    }
    
    /**
     * Reads the multiSelect form: the boundary from Content-Type, then the body up to the first
     * boundary the stream matches, kept as text with the fileNames value after its header. Names
     * are colon-separated encoded links relative to path; each is decoded, checked for .. and
     * acted on. Every action ends in a redirect except a multi-download, which is the response
     * itself.
     */
    protected void processQuery(String path, String query, QueryManager queryManager, HttpRequest request, DefaultHttpServerConnection serverComm, String curDir, String persistantQuery) throws IOException, HttpException
    { 
    	// Extract boundary
    	String type = request.getFirstHeader("Content-Type").getValue();
    	String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
    	
    	// Extract data bytes
    	BasicHttpEntityEnclosingRequest enclosingRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine());
    	enclosingRequest.setHeaders(request.getAllHeaders());
    	serverComm.receiveRequestEntity(enclosingRequest);
    	InputStream istream = enclosingRequest.getEntity().getContent();
    	
    	// Build string byte array
    	MultipartStream multipartStream = new MultipartStream(istream, boundary.getBytes());
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	// Without skipPreamble the text read also holds the first part's header line, which the
    	// search below relies on.
    	multipartStream.readBodyData(out);
    	String files = out.toString();
    	out.close();
    	
    	// Get the files only
    	int indexOfFiles = files.toLowerCase().indexOf("name=\"filenames\"");
    	files = files.substring(indexOfFiles + "name=\"filenames\"".length());
    	files = files.trim();
    	StringTokenizer st = new StringTokenizer(files, ":", false);
    	
    	// Iterate over files and add to vector
    	Vector<File> filesList = new Vector<File>();
    	String mode = "";
    	if (queryManager != null)
    	{
    		mode = queryManager.getValue("mode");
    	}
    	while (st.hasMoreTokens())
    	{
    		String token = st.nextToken();
    		// Decoded like the request URI; a name with a .. segment is skipped.
    		token = fullyDecodeString(token.trim());
    		if (!isWithinDirectory(token))
    		{
    			continue;
    		}
    		// path is the viewed folder's file-system path, ending in a slash when the page was
    		// opened through a folder link. Example: /sdcard/ and My Dir/ give /sdcard/My Dir/.
    		String currentPath = path + token;
    		File currentFile = new File(currentPath);
    		// Per-item failures in every branch are ignored so the rest of the list still runs.
    		if (query.equalsIgnoreCase(Q_MULTI_DELETE)) // Delete
    		{
    			if (currentFile.isDirectory())
    			{
    				try
        			{
    					MemoryUtils.deleteDirectory(mContext, currentFile);
        			}
        			catch (Exception e)
        			{
        			}
    			}
    			else if (currentFile.isFile())
    			{
    				try
        			{
    					MemoryUtils.deleteFile(mContext, currentFile);
        			}
        			catch (Exception e)
        			{
        			}
    			}
    		}
    		else if (query.equalsIgnoreCase(Q_MULTI_UNZIP)) // Unzip
    		{
    			// Only files with a zip extension are unpacked; other selected items are left
    			// alone.
    			if (currentFile.isFile() && (MemoryUtils.getExtension(currentFile).equalsIgnoreCase("zip")))
    			{
    				try
        			{
    					MemoryUtils.unzipFile(mContext, currentFile);
        			}
        			catch (Exception e)
        			{
        			}
    			}
    		}
    		else if (query.equalsIgnoreCase(Q_MULTI_COPY)) // Copy
    		{
    			// Get path to create copy into
				String newPath = getCreateCopyPath(currentFile, queryManager);
				
				// Check if copy of is needed, in case the file is being copied into the current directory
    			String copyOf = "";
    			// The destination comes from the same name value for every item, and the first
    			// call creates it when missing. The Copy of prefix applies when that is the item's
    			// own folder.
    			if (newPath.equalsIgnoreCase(currentFile.getParent() + "/"))
    			{
    				copyOf = "Copy of ";
    			}
    			
				if (currentFile.isDirectory())
    			{	
					try
        			{
						MemoryUtils.copyDirectory(mContext, currentFile, newPath + copyOf + currentFile.getName());
        			}
        			catch (Exception e)
        			{
        			}
    			}	
				else if (currentFile.isFile())
    			{
					try
        			{
						MemoryUtils.copyFile(mContext, currentFile, newPath + copyOf + currentFile.getName());
        			}
        			catch (Exception e)
        			{
        			}
    			}
				
				// Get new directory unless the current one stays in view
				if (!mode.equalsIgnoreCase(Q_TREE))
				{
					// Outside tree mode the redirect follows the items to the destination; each
					// item sets the same value.
					curDir = getWithoutRoot(new File(newPath));
					curDir = formatForMovedPermanently(curDir);
				}
    		}
    		else if (query.equalsIgnoreCase(Q_MULTI_MOVE)) // Move
    		{
    			// Get path to create copy into
				String newPath = getCreateCopyPath(currentFile, queryManager);
				
				// Check if move is needed, in case the file is being moved into the current directory
    			if (!newPath.equalsIgnoreCase(currentFile.getParent() + "/"))
    			{
    				// Items already in the destination folder are not moved.
    				if (currentFile.isDirectory())
        			{	
    					try
            			{
    						MemoryUtils.moveDirectory(mContext, currentFile, newPath + currentFile.getName());
            			}
            			catch (Exception e)
            			{
            			}
        			}	
    				else if (currentFile.isFile())
        			{
    					try
            			{
    						MemoryUtils.moveFile(mContext, currentFile, newPath + currentFile.getName());
            			}
            			catch (Exception e)
            			{
            			}
        			}
    			}
				
				// Get new directory unless the current one stays in view
				if (!mode.equalsIgnoreCase(Q_TREE))
				{
					curDir = getWithoutRoot(new File(newPath));
					curDir = formatForMovedPermanently(curDir);
				}
    		}
    		else if ((query.equalsIgnoreCase(Q_MULTI_ZIP) || query.equalsIgnoreCase(Q_MULTI_DOWNLOAD)) && ((currentFile.isFile() || currentFile.isDirectory())))
    		{
        		// Zip and download only collect existing items here; the archive or file is
        		// produced after the loop.
        		filesList.add(currentFile);	
    		}	
    	}
    	
    	// Zip ("14") or download ("18") the collected files
    	if ((query.equalsIgnoreCase(Q_MULTI_ZIP) || query.equalsIgnoreCase(Q_MULTI_DOWNLOAD)) && (filesList.size() > 0))
    	{
    		if (query.equalsIgnoreCase(Q_MULTI_DOWNLOAD))
    		{
				// One item is sent as is, or zipped if it is a folder; several are streamed as one
				// zip with path as base.
				if (filesList.size() == 1)
				{
					if (filesList.firstElement().isDirectory())
					{
						sendZipDirectory(serverComm, filesList.firstElement().getAbsolutePath());
					}
					else
					{
						sendFileDownloadContent(serverComm, filesList.firstElement());
					}
				}
				else
				{
					sendZipFiles(serverComm, filesList.toArray(new File[filesList.size()]), new File(path));
				}
				// Returning here skips the redirect below, which would write a second response.
				return; // the download is the answer: no redirect after it
    		}
    		else // Zip only
    		{
    			// The archive is made with the viewed folder as base; the redirect then shows that
    			// folder.
    			MemoryUtils.zipFiles(mContext, filesList.toArray(new File[filesList.size()]), new File(path), null);
    		}
    	}
		// Redirect to curDir, which copy and move may have changed to the destination folder.
		sendMovedPermanently(serverComm, getRedirectLocation(curDir, persistantQuery)); 
	}  
    
    // Checks that a relative name does not step out of its directory
    private static boolean isWithinDirectory(String name)
    {
    	// Splits on both slash and backslash and refuses any segment that is .. after trimming.
    	// Example: a/../b fails, while ..hidden passes because it is not equal to ..
    	for (String segment : name.split("[/\\\\]"))
    	{
    		if (segment.trim().equals(".."))
    		{
    			return false;
    		}
    	}
    	return true;
    }

	
	/**
	 * Reads a multipart upload request and writes each file part into the upload path.
	 * @return false if the form field "301" holds "false", true otherwise
	 * @throws Exception
	 * @throws HttpException
	 */	
	protected boolean processFileUpload(String uploadPath, String mode,
			HttpRequest request, DefaultHttpServerConnection serverConnection,
			boolean pro) throws Exception, HttpException {
		
		// Progress is reset first so the polling page does not show the previous upload's value.
		boolean result = true;
		mProgress = 0;
		
		// Boundary and total length come from the request headers; a missing header throws before
		// any part is read.
		String contentType = request.getFirstHeader("Content-Type").getValue();
        String boundary = contentType.substring(contentType.indexOf("boundary=")
                + ("boundary=").length());
        
       	// Total body length: the denominator for progress across all parts, not the size of any
       	// single file.
       	long length = Long.parseLong(
       			request.getFirstHeader("Content-Length").getValue()); 
       	
        BasicHttpEntityEnclosingRequest enclosingRequest = 
        	new BasicHttpEntityEnclosingRequest(request.getRequestLine());
        // The headers carry the body's length.
        enclosingRequest.setHeaders(request.getAllHeaders());
        serverConnection.receiveRequestEntity(enclosingRequest);
        
        InputStream input = 
                enclosingRequest.getEntity().getContent();
    
        MultipartStream multipartStream = new MultipartStream(input, boundary.getBytes());
     
        // skipPreamble moves past the first boundary; it returns false for a body with no parts,
        // and the loop never runs.
        boolean nextPart = multipartStream.skipPreamble();

        long bytesWritten = 0;
        
        while (nextPart) {
            String header = multipartStream.readHeaders();
                      
            // filename= marks a file part; its value is passed through MemoryUtils.getFileName
            // before use.
            int index = header.toLowerCase().indexOf("filename=\"");
            String fileName = null;
            
    		if (index > -1) {
    			index += "filename=\"".length();
    			int index2 = header.indexOf("\"", index);    			
    			fileName = MemoryUtils.getFileName(header.substring(index,
    					index2).trim());    			
    		}    		
    		    		     
    		String name = null;
            // The field name is the first name=" value found in the part's header.
            index = header.toLowerCase().indexOf("name=\"");
            
    		if (index > -1) {
    			index += "name=\"".length();
    			int index2 = header.indexOf("\"", index);    			
    			name = header.substring(index,
    					index2).trim();    			
    		}          	
		    
    	    // A part without a filename is a form field. Only the field 301 is looked at, and the
    	    // text false there makes the method return false.
    	    if (fileName == null) {
    	    	ByteArrayOutputStream output = new ByteArrayOutputStream();
                multipartStream.readBodyData(output);
                
                if (name != null) {
                	if (name.equalsIgnoreCase("301")) {
                		if (output.toString().trim().equalsIgnoreCase("false")) {
                			result = false;
                		}
                	}
                }
                
        		output.close();
     		} else {
     			// An empty filename, as a browser sends for a file input left empty, throws and
     			// ends the upload.
     			if (fileName.length() > 0) {
     				// Overwrite mode writes to the plain name; otherwise the name goes through
     				// MemoryUtils.getUniqueFileName. uploadPath must end with a slash, as the name
     				// is appended directly.
     				if (mode.equalsIgnoreCase(Q_OVERWRITE)) {
     					fileName = uploadPath + fileName;
     				} else {
    					fileName = MemoryUtils.getUniqueFileName(uploadPath + fileName);
     				}
     				
    				File writeFile = new File(fileName);
    				
    				OutputStream output = null;
    				
    				// The listener starts at the bytes written by earlier parts, so mProgress
    				// rises across the whole request. Example: with Content-Length 2,000,000 and
    				// 500,000 already written, a part of 1,000,000 bytes ends at 75.
    				FileOutputStreamListener listener = 
    					new FileOutputStreamListener(length, bytesWritten);
    				
    				// From Lollipop on the file is opened through MemoryUtils.DocumentFileWrap;
    				// only the other branch wraps the stream with the listener, so mProgress is
    				// updated only there.
    				if (Integer.parseInt(Build.VERSION.SDK) >= 
    					Build.VERSION_CODES.LOLLIPOP) {
    					output = MemoryUtils.DocumentFileWrap.createFileOpenOutputStream(mContext, writeFile);
    				} else {
    					output = new MonitoredFileOutputStream(writeFile, listener);
    				}

    				try {
    					multipartStream.readBodyData(output);
    				} finally {
    					output.close();
    				}
    				
    				// Carries the running count to the next part's listener.
    				bytesWritten = listener.getBytesWritten();

    				try {
  						// Lets the media store learn of the new file; scanning errors do not fail
  						// the upload.
  						MemoryUtils.scanFile(mContext, fileName, null);
	    			} catch (Exception e) {
    				}
    				
    				// Only uploads without the pro flag count toward the free limit.
    				if (!pro) {
    					incFilesUploaded();
    				}
    			} else {
    				throw new IOException(gS(R.string.filename_not_valied, true, false) + " " + fileName);
    			}
    		}    		
    		
            // If reading the next boundary fails, the loop treats it as the end of the parts.
            nextPart = false;
            
            try {	    		            	
            	nextPart = multipartStream.readBoundary();            	
            } catch (Exception e) {   
            }
        }
		
		return result;
	}
	
	/**
	 * Sets a file as the default ringtone of the given type through the media scanner: connect,
	 * scan the path, then on completion set the returned content URI and disconnect. It returns at
	 * once; the work runs on scanner callbacks.
	 */
	protected void setRingtone(final String fileName, final int type) {
		try {			
			// Each call replaces mScanner; the callbacks read the field rather than a captured
			// copy.
			mScanner = new MediaScannerConnection(mContext, 
					new MediaScannerConnection.MediaScannerConnectionClient() {
				
				@Override
				public void onMediaScannerConnected() { 
					try {					
						mScanner.scanFile(fileName, null);	
					} catch (Exception e) {
					}
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {    				
					// Callbacks for other paths are ignored; only the requested file sets the
					// ringtone.
					if (path.equals(fileName)) { 						
						
						try {
							RingtoneManager.setActualDefaultRingtoneUri(mContext, type, uri);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Disconnects only after the requested file's scan completes.
						mScanner.disconnect();	    							    						
					}
				}
			});
			
			mScanner.connect();	    					    					    					
		} catch (Exception e) {}
	}		
	
	/**
	 * Builds the tree panel: a div plus a script that configures the tree plugin with root nodes,
	 * ajax loading of children, drag and drop that sends move actions, move rules and icons per
	 * node type. Mode 41 adds checkboxes and file nodes. Values are joined into the script by
	 * concatenation, so text placed in it must be escaped for JavaScript first.
	 */
	protected String getHTMLTreeviewElement(String color, String mode, String curDir) {
		
		String persistantQuery = "";
		
		if (!mode.equalsIgnoreCase("")) {
		    // mode is escaped for JavaScript because it is spliced into string literals in the
		    // drag handlers.
		    persistantQuery +="&amp;mode=" + StringEscapeUtils.escapeJavaScript(mode);
		}
		
		StringBuilder treeview = new StringBuilder("");
               
		// In tree mode the tree fills the page cell; otherwise it sits in the left column with its
		// own scrollbars.
		if (mode.equalsIgnoreCase(Q_TREE)) {
			treeview.append("<div id=\"doob_tree\" style=\"overflow: auto; " +
				getGradientStyle(color) + "\" class=\"doob_small_text doob_link_file\"></div>");
		}    		
		else {
			treeview.append("<div id=\"doob_tree\" style=\"" +
		 		getGradientStyle(color) + "\" class=\"left col scroll-x scroll-y doob_small_text doob_link_file\"></div>");
		}
		
		treeview.append("<script type=\"text/javascript\" class=\"source\">");            
		
		treeview.append("$(function () {");	
		treeview.append("$(\"#doob_tree\").jstree({ ");
				
		if (Integer.parseInt(Build.VERSION.SDK) >= 
				Build.VERSION_CODES.N) {
			// On N and later the internal root and one root per extra storage start open; the ids
			// must match the li items written further down.
			treeview.append("\"core\" : { \"initially_open\" : [ \"doob_tree_root_0\"");
			
			if (mExternalDirs != null && mExternalDirs.length > 0) {
				int i = 1;
				
				for (String dir: mExternalDirs) {
					treeview.append(", \"doob_tree_root_" + Integer.toString(i) + "\"");
					i++;
				}
			
			}
			
			treeview.append(" ] },");
			
		} else {
			treeview.append("\"core\" : { \"initially_open\" : [ \"doob_tree_root\" ] },");
		}
		
		// The cookies plugin stores open nodes under path /, so the tree's state holds across
		// folders.
		treeview.append("\"cookies\" : { \"cookie_options\" : { path : \"/\" } },");

		if (mode.equalsIgnoreCase(Q_TREE)) {     	
			// Checkbox names come from each node's nodepath, so checked nodes submit their paths.
			treeview.append("\"checkbox\" : { ");  
			treeview.append("  \"two_state\" : true, ");
			treeview.append("  \"real_checkboxes\" : true, ");
			treeview.append("  \"real_checkboxes_names\" : function (n) { ");
			treeview.append("    return [n.attr ? n.attr(\"nodepath\") : \"\", 1]; ");
			treeview.append("  }");	        
			treeview.append("},"); 
		}	    	
		
		treeview.append("\"html_data\" : {");
				
		if (Integer.parseInt(Build.VERSION.SDK) >= 
				Build.VERSION_CODES.N) {
			treeview.append("\"data\" : \"");
			
			File rootFile = new File("/");
			
			if (rootFile != null) {
				// On N and later the / root is listed only when it can be read.
				if (rootFile.listFiles() != null) { 
					treeview.append("<li id='doob_tree_root' class='jstree-closed' nodepath='" + "/" + "' rel='root'>" +
							"<a href='" + "/?dirpath=" + "/" + "'>" +
							"Root" +	
							"</a></li>");	
				}						
			}
			
			// Example: mInternalDir /storage/emulated/0 gives a node whose nodepath is
			// /storage/emulated/0/.
			treeview.append("<li id='doob_tree_root_0' class='jstree-closed' nodepath='" + mInternalDir + "/" + "' rel='root'>" +
				"<a href='" + mInternalDir + "/" + "'>" +
				"Int." +	
				"</a></li>");	
			
			if (mExternalDirs != null && mExternalDirs.length > 0) {
				int i = 1;
				
				for (String dir: mExternalDirs) {
					// External roots are numbered from 1 (Ext1., Ext2. and so on), matching the
					// ids in initially_open.
					treeview.append("<li id='doob_tree_root_" + Integer.toString(i) + "' class='jstree-closed' nodepath='" + dir + "/" + "' rel='root'>" +
						"<a href='" + dir + "/" + "'>" +
						"Ext" + Integer.toString(i) + "." +	
						"</a></li>");
					i++;
				}			
				
			}					
			
			treeview.append("\",");					
					
		} else {
			// Before N the tree has a single / root opened through dirpath.
			treeview.append("\"data\" : \"" +	
		 		"<li id='doob_tree_root' class='jstree-closed' nodepath='" + 
				"/" + "' rel='root'>" +
				"<a href='" + "/?dirpath=" + "/" + "'>" +
				"/" +	
				"</a></li>" +
		 		"\",");
		}
		
		treeview.append("\"ajax\" : {");
		
		if (mode.equalsIgnoreCase(Q_TREE)) {
			// Tree mode loads folders and files; the side panel loads folders only.
			treeview.append("\"url\" : \"/x99_fentetor_res/x99_fentetor_get_node.html\",");
		}
				
		else {
			treeview.append("\"url\" : \"/x99_fentetor_res/x99_fentetor_get_node_no_files.html\",");
		} 
		
		// nodepath holds an encoded link, so it is decoded before being sent; a node without
		// attributes, the tree itself, passes /.
		treeview.append("\"data\" : function (n) { " +
				"return { nodepath : n.attr ? " +
				"decodeURIComponent(n.attr(\"nodepath\")) : \"/\" }; " +
				"}");
		treeview.append("}");
		treeview.append("},");
				
		treeview.append("\"themes\" : {");
		treeview.append("\"theme\" : \"default\",");
		treeview.append("\"url\" : \"/x99_fentetor_res/themes/default/style.css\",");
		treeview.append("},");
				
		treeview.append("\"dnd\" : {");		
				   				
		// A drop onto a folder: with any checked rows the multiSelect form posts action 43 with
		// the target as name; otherwise the dragged link is opened with action 42 and the target.
		// These are the move codes handled by processQuery and handleGetFileManagementRequest.
		treeview.append("  \"drag_finish\" : function (data) {");
		
		treeview.append("     if (isAnyChecked()) {  ");
		treeview.append("       setMultiSelect('" + 
				getRedirectLocation(StringEscapeUtils.escapeJavaScript(curDir), "") + 
				"', 'action', '43&amp;name=' + data.r.attr(\"nodepath\") + '" + persistantQuery + "');");
		treeview.append("       document.multiSelect.submit();");
		treeview.append("     } else {");
			
		treeview.append("       window.location.href = $(data.o).attr(\"href\") + " +
				"'?action=42&amp;name=' + " +
				"data.r.attr(\"nodepath\") + '" + persistantQuery + "';");
		treeview.append("     }");	
		
		treeview.append("                    },");
						
		treeview.append("  \"drop_finish\" : function (data) {");
		treeview.append("                      alert(\"DROP\");");
		treeview.append("                    },");
		treeview.append("  \"drag_check\" : function (data) {");
		// Drops are allowed only inside root or folder nodes, and never onto the / root node.
		treeview.append("                      if(data.r.attr(\"id\") == \"doob_tree_root\") {");
		treeview.append("                          return false;");
		treeview.append("                      }");
		treeview.append("                      if((data.r.attr(\"rel\") != \"root\") && (data.r.attr(\"rel\") != \"folder\")) {");
		treeview.append("                          return false;");
		treeview.append("                      }");
		
		treeview.append("                      return {");
		treeview.append("                          after : false,");
		treeview.append("                          before : false,");
		treeview.append("                          inside : true");
		treeview.append("                      };");		
		
		treeview.append("                    }");				
		treeview.append("},");		
		
		treeview.append("\"crrm\" : {");
		treeview.append("  \"move\" :  {");
		treeview.append("    \"default_position\" : \"inside\",");
		treeview.append("    \"check_move\" : function (m) {");
		// Root nodes cannot be moved, targets must be folders or roots other than /, and a move
		// within the same parent is refused.
		treeview.append("        var rel = m.o.attr ? m.o.attr(\"rel\") : \"page\";");
		treeview.append("        if (rel == \"root\") {");
		treeview.append("          return false;");
		treeview.append("        }");
		treeview.append("        var newp = m.np;");
		treeview.append("        var oldp = m.op;");
		treeview.append("        var id = m.r.attr ? m.r.attr(\"id\") : \"\";");
		treeview.append("        if (id == \"doob_tree_root\") {");
		treeview.append("          return false;");
		treeview.append("        }");
		treeview.append("        rel = m.r.attr ? m.r.attr(\"rel\") : \"page\";");
		treeview.append("        if ((rel != \"root\") && (rel != \"folder\")) {");
		treeview.append("          return false;");
		treeview.append("        }");
		treeview.append("        if (newp[0].id != oldp[0].id) {");
		treeview.append("          return !(m.p === \"before\" || m.p === \"after\");");
		treeview.append("        }");
		treeview.append("        return false;");
		treeview.append("        ");
		treeview.append("      }");
		treeview.append("  }");
		treeview.append("},");
						

		// Icons per rel type; unknown types use the page icon.
		treeview.append("\"types\" : {");
		treeview.append("  \"max_children\"  : -2,");
		treeview.append("  \"max_depth\"  : -2,");
		treeview.append("  \"types\" : {");	
		treeview.append("    \"root\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_size.png\"");		
		treeview.append("      }");	    
		treeview.append("    },");
		treeview.append("    \"folder\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_folder.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"picture\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_picture.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"music\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_music.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"film\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_film.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"zip\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_zip.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"playlist\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_playlist.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"pdf\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_pdf.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"csv\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_csv.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"excel\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_excel.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"powerpoint\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_powerpoint.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"web\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_web.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"word\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_word.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"page\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_page.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    },");
		treeview.append("    \"default\" : {");
		treeview.append("      \"icon\" : { ");
		treeview.append("        \"image\" : \"/x99_fentetor_res/x99_fentetor_page.png\"");		
		treeview.append("      }\t");	    
		treeview.append("    }");
		treeview.append("  }");
		treeview.append("},");

		// The checkbox plugin is loaded only in tree mode, matching the checkbox settings above.
		if (mode.equalsIgnoreCase(Q_TREE)) {
			treeview.append("\"plugins\" : [ \"themes\", \"html_data\", \"types\", \"cookies\", \"dnd\", \"crrm\", \"checkbox\" ]");
		} else {
			treeview.append("\"plugins\" : [ \"themes\", \"html_data\", \"types\", \"cookies\", \"dnd\", \"crrm\" ]");
		}
		
		// A move done by the tree's own drag follows the same rule as drag_finish above: checked
		// rows post a multi-move, otherwise the moved node's nodepath gets action 42.
		treeview.append("}).bind(\"move_node.jstree\", function(event, data) {");
		
		treeview.append("     if (isAnyChecked()) {  ");
		treeview.append("       setMultiSelect('" + 
				getRedirectLocation(StringEscapeUtils.escapeJavaScript(curDir), "") + 
				"', 'action', '43&amp;name=' + data.rslt.r.attr(\"nodepath\") + '" + persistantQuery + "');");
		treeview.append("       document.multiSelect.submit();");
		treeview.append("     } else {");		
		treeview.append("       window.location.href = data.rslt.o.attr(\"nodepath\") + " +
				"'?action=42&amp;name=' + " +
				"data.rslt.r.attr(\"nodepath\") + '" + persistantQuery + "';");
		treeview.append("     }");		
		
		treeview.append("});");		
		
		treeview.append("});");				
		
		treeview.append("</script>");
		
		return treeview.toString();   		
	}


	/**
	 * Builds the folder page body: a header with multi-select or up-arrow controls and view
	 * switches, the listing or, in mode 41, the tree, then a mode and breadcrumb bar, the stats
	 * and actions panel, the upload panel and the extras, joined in a layout with an optional tree
	 * column. Row links and checkbox names are the encoded names that processQuery and the action
	 * codes expect.
	 */
	protected String getHTMLDirectory(String curDir, String persistantQuery,
			File dir, String order, String view, String page, String mode,
			String search, boolean isPro, String proURL,
			boolean allowFullNavigation, String backText,
			boolean backToRoot, int disChan, boolean showTreeview) {
		// Explore is mode 27 or no mode; any other mode, including search and the media modes,
		// lists items by absolute path from anywhere on storage.
		boolean nonExploreMode = !mode.equalsIgnoreCase(Q_EXPLORE);
		if (mode.equals(""))
			nonExploreMode = false;

		String imageSpace = "&nbsp;&nbsp;&nbsp;&nbsp;";

		// Prefixed with &amp; so it can follow an action code in row links, as in
		// ?action=1&amp;order=10.
		if (!persistantQuery.equals(""))
			persistantQuery = "&amp;" + persistantQuery;

		// Values echoed into links are HTML-escaped.
		String orderParam = StringEscapeUtils.escapeHtml(order);
		String pageParam = StringEscapeUtils.escapeHtml(page);
		String modeParam = StringEscapeUtils.escapeHtml(mode);
		String searchParam = StringEscapeUtils.escapeHtml(search);

		// Three forms of the carried query, each leaving out the parameter its own links set: view
		// links keep order, page, mode and search; page links keep order, view, mode and search;
		// sort links keep view, page, mode and search.
		String persistantQueryView = "";
		if (!order.equals(""))
			persistantQueryView += "&amp;order=" + orderParam;
		if (!page.equals(""))
			persistantQueryView += "&amp;page=" + pageParam;
		if (!mode.equals(""))
			persistantQueryView += "&amp;mode=" + modeParam;
		if (!search.equals(""))
			persistantQueryView += "&amp;search=" + searchParam;

		String persistantQueryPage = "";
		if (!order.equals(""))
			persistantQueryPage += "&amp;order=" + orderParam;
		if (!view.equals(""))
			persistantQueryPage += "&amp;view=" + StringEscapeUtils.escapeHtml(view);
		if (!mode.equals(""))
			persistantQueryPage += "&amp;mode=" + modeParam;
		if (!search.equals(""))
			persistantQueryPage += "&amp;search=" + searchParam;

		String persistantQueryOrder = "";
		if (!view.equals(""))
			persistantQueryOrder += "&amp;view=" + StringEscapeUtils.escapeHtml(view);
		if (!page.equals(""))
			persistantQueryOrder += "&amp;page=" + pageParam;
		if (!mode.equals(""))
			persistantQueryOrder += "&amp;mode=" + modeParam;
		if (!search.equals(""))
			persistantQueryOrder += "&amp;search=" + searchParam;

		// The camera folder opens in thumbnail view unless another view was asked for.
		if (mDCIMCameraFile != null)
			if (view.equals(""))
				if (mDCIMCameraFile.getAbsolutePath().equalsIgnoreCase(
						dir.getAbsolutePath()))
					view = Q_THUMBS;

		StringBuilder sb = new StringBuilder("");
		sb.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"100%\"><tr><td>");

		sb.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\">");

		sb.append("<tr height=\"30\" style=\"" + getGradientStyle(mHeaderColor)
				+ "\">");
		// Colspan matches the listing below: one column in tree mode, four grid cells, or five
		// detail columns.
		if (mode.equalsIgnoreCase(Q_TREE))
			sb.append("<td>");
		else if (view.equalsIgnoreCase(Q_GRID))
			sb.append("<td colspan=4>");
		else
			sb.append("<td colspan=5>");
		sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		sb.append("<tr>");
		sb.append("<td style=\"white-space: nowrap;vertical-align:middle\">");
		// Multi-select controls appear in explore list views and in tree mode; elsewhere this cell
		// shows the up arrow.
		if (nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID)
				|| mode.equalsIgnoreCase(Q_TREE)) {
			if (!mode.equalsIgnoreCase(Q_TREE))
				sb.append("<input value=\"\" type=\"checkbox\" name=\"selectAll\" onClick=\"setCheckAll();\">&nbsp;&nbsp;");
			// Each button calls the page script setMultiSelect with this folder's URL and an
			// action code, then submits the multiSelect form; 18 downloads and 13 deletes after a
			// confirm.
			sb.append(getButton(gS(R.string.download_zip, true,
					false), "javascript:" + "setMultiSelect('"
					+ getRedirectLocation(StringEscapeUtils
							.escapeHtml(curDir), "")
					+ "', 'action', '18" + persistantQuery
					+ "');javascript:document.multiSelect.submit();", "", true)
					+ "&nbsp;");
			sb
					.append(getButton(
							gS(R.string.delete, true, false),
							"javascript:"
									+ "setMultiSelectConfirm('"
									+ gS(R.string.sure_delete,
											false, true)
									+ "', '"
									+ getRedirectLocation(StringEscapeUtils
											.escapeHtml(curDir), "")
									+ "', 'action', '13" + persistantQuery
									+ "');javascript:document.multiSelect.submit();",
							"", true)
							+ "&nbsp;");
			if (!mode.equalsIgnoreCase(Q_TREE)) {
				// Copy prompts for a destination prefilled with this folder's absolute path and
				// posts action 35 with it as name.
				sb.append(getButton(gS(R.string.create_copy,
						true, false), "javascript:" + "setMultiSelectPromptQuery(\""
						+ gS(R.string.create_copy, false, true)
						+ "\", \""
						+ StringEscapeUtils.escapeHtml(dir.getAbsolutePath()
								+ "/") + "\", \""
						+ getRedirectLocation(StringEscapeUtils
								.escapeHtml(curDir), "")
						+ "\", \"action\", \"35" + persistantQuery
						+ "\", \"name\");javascript:document.multiSelect.submit();", "", false)
						+ "&nbsp;");
				// Zip (14) and unzip (34) need the pro flag; otherwise both buttons link to
				// proURL.
				if (isPro) {
					sb
							.append(getButton(
									gS(R.string.zip, true, false),
									"javascript:setMultiSelect('"
											+ getRedirectLocation(
													StringEscapeUtils
															.escapeHtml(curDir),
													"")
											+ "', 'action', '14"
											+ persistantQuery
											+ "');javascript:document.multiSelect.submit();",
									"", true)
									+ "&nbsp;");
					sb
							.append(getButton(
									gS(R.string.unzip, true, false),
									"javascript:"
											+ "setMultiSelectConfirm('"
											+ gS(
													R.string.sure_unzip, false,
													true)
											+ "', '"
											+ getRedirectLocation(
													StringEscapeUtils
															.escapeHtml(curDir),
													"") + "', 'action', '34"
											+ persistantQuery
											+ "');javascript:document.multiSelect.submit();",
									"", true));
				} else {
					sb.append(getButton(gS(R.string.zip, true,
							false), proURL, "", true)
							+ "&nbsp;");
					sb.append(getButton(gS(R.string.unzip, true,
							false), proURL, "", true));
				}
			}
		} else {
			sb.append("<span class=\"doob_small_text_bold\">");
			// Print the up arrow.
			if (!dir.getAbsolutePath().equalsIgnoreCase("/")
					&& dir.getParent().equalsIgnoreCase("/")
					&& nonExploreMode == false) {
				if (backToRoot == false)
					sb.append("&nbsp;<a href=\"/?dirpath=/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
				else
					sb.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
			} else if (!dir.getAbsolutePath().equalsIgnoreCase("/")
					&& nonExploreMode == false) {
				if (backToRoot == false)
					sb.append("&nbsp;<a href=\"../\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
				else
					sb.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
			} else {
				sb.append("&nbsp;");
			}
			sb.append("</span>");
		}
		sb.append("</td>");
		if (!mode.equalsIgnoreCase(Q_TREE)) {
			sb
					.append("<td align=\"right\" style=\"white-space: nowrap;vertical-align:middle\">");
			sb.append("<span class=\"doob_small_text_bold\">");
			sb.append(imageSpace);
			// The tree toggle needs an explore list view and allowFullNavigation; it calls
			// hideTreeview or showTreeview according to the cookie state read by handleRequest.
			if (nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID)
					&& allowFullNavigation) {
				if (showTreeview) {
					sb
							.append("<a href=\"javascript:hideTreeview()\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_tree_dark.png\" alt=\"img\" title=\""
									+ gS(R.string.hide_treeview,
											true, false)
									+ "\"></a>" + imageSpace);
				} else {
					sb
							.append("<a href=\"javascript:showTreeview()\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_tree_dark.png\" alt=\"img\" title=\""
									+ gS(R.string.show_treeview,
											true, false)
									+ "\"></a>" + imageSpace);
				}
				sb
						.append("|"
								+ imageSpace
								+ "<a href=\"?view=23"
								+ persistantQueryView
								+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_details.png\" alt=\"img\" title=\""
								+ gS(R.string.details, true,
										false) + "\"></a>" + imageSpace);
			} else {
				sb
						.append("<a href=\"?view=23"
								+ persistantQueryView
								+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_details.png\" alt=\"img\" title=\""
								+ gS(R.string.details, true,
										false) + "\"></a>" + imageSpace);
			}
			// View switches: 23 details, 24 thumbnails, 38 grid; the grid link's title reuses the
			// thumbnails string.
			sb.append("|" + imageSpace + "<a href=\"?view=24"
					+ persistantQueryView
					+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_thumbnails.png\" alt=\"img\" title=\""
					+ gS(R.string.thumbnails, true, false)
					+ "\"></a>" + imageSpace);
			sb
					.append("|"
							+ imageSpace
							+ "<a href=\"?view=38"
							+ persistantQueryView
							+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_grid.png\" alt=\"img\" title=\""
							+ gS(R.string.thumbnails, true,
									false) + "\"></a>" + imageSpace);
			sb.append("</span></td>");
		}
		sb.append("</tr></table>");
		sb.append("</tr>");

		// Filled in while rows are written and used afterwards by the search count and the stream
		// and slideshow buttons.
		long searchResults = 0;

		boolean hasMedia = false;
		String picturePaths = "";
		String pictureTitles = "";
		String pictureDescs = "";

		// Tree mode shows only the checkbox tree, with no listing below it.
		if (mode.equalsIgnoreCase(Q_TREE)) {
			sb.append("<tr style=\"background-color: #EBEBEB\"><td>");
			sb.append(getHTMLTreeviewElement("#EBEBEB", mode, curDir));
			sb.append("</td></tr>");
		} else {
			StringBuilder tableTitle = new StringBuilder("");
			Comparator<File> compare = mNameAsc;

			// Grid view has no column headers and always sorts by name.
			if (view.equalsIgnoreCase(Q_GRID)) {
				compare = mNameAsc;
			} else {
				tableTitle.append("<tr style=\""
						+ getGradientStyle(mSubHeaderColor) + "\">");
				tableTitle
						.append("<td style=\"vertical-align:middle; width: 24px\"><span class=\"doob_small_text_bold\">");
				// Print the up arrow.
				if (!dir.getAbsolutePath().equalsIgnoreCase("/")
						&& dir.getParent().equalsIgnoreCase("/")
						&& nonExploreMode == false) {
					if (backToRoot == false)
						tableTitle.append("&nbsp;<a href=\"/?dirpath=/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
					else
						tableTitle.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
				} else if (!dir.getAbsolutePath().equalsIgnoreCase("/")
						&& nonExploreMode == false) {
					if (backToRoot == false)
						tableTitle.append("&nbsp;<a href=\"../\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
					else
						tableTitle.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
				} else {
					tableTitle.append("&nbsp;");
				}
				tableTitle.append("</span></td>");
				// The header of the active sort shows its arrow and links to the opposite order;
				// the others link to one fixed direction. Example: with order 10, name ascending,
				// Name links to 9; with no order the same header is drawn and the name comparator
				// is used.
				if (order.equalsIgnoreCase(Q_LAST_MOD_DESC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					compare = mLastModDesc;
				} else if (order.equalsIgnoreCase(Q_LAST_MOD_ASC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=7"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					compare = mLastModAsc;
				} else if (order.equalsIgnoreCase(Q_SIZE_DESC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mSizeDesc;
				} else if (order.equalsIgnoreCase(Q_SIZE_ASC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=11"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mSizeAsc;
				} else if (order.equalsIgnoreCase(Q_NAME_DESC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mNameDesc;
				} else if (order.equalsIgnoreCase(Q_NAME_ASC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=9"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mNameAsc;
				} else if (order.equalsIgnoreCase(Q_TYPE_DESC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mTypeDesc;
				} else if (order.equalsIgnoreCase(Q_TYPE_ASC)) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=15"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mTypeAsc;
				} else {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=9"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mNameAsc;
				}
				tableTitle.append("</tr>");
			}

			// Column titles go above the rows, and again below them when any row was written.
			sb.append(tableTitle.toString());

			long fileCount = 0;
			long dirCount = 0;
			long objectCount = 0;
			long colCount = 0;
			long fileSizeTotal = 0;

			// Explore lists need a readable folder; the other modes build their lists from search
			// or the media store instead.
			if (dir.listFiles() != null || nonExploreMode) {
				long countFiles = 0;

				if (dir.listFiles() != null)
					countFiles = dir.listFiles().length;

				float paginateAfter = DETAILS_PER_PAGE;
				if (countFiles > 0 || nonExploreMode) {
					File[] tempfiles = dir.listFiles();
					Vector<File> fileList = new Vector<File>();
					Vector<File> dirList = new Vector<File>();

					boolean paginate = mPaginate;

					// Explore: split into folders and files. Without forced pagination a folder of
					// more than 250 items switches to pages of 250. Example: 300 items give two
					// pages, of 250 and 50.
					if (nonExploreMode == false) {
						for (File file : tempfiles) {
							if (file.isDirectory()) {
								dirList.add(file);
							} else {
								fileList.add(file);
							}
						}

						if (paginate == false)
							if (countFiles > paginateAfter * 2.5f) {
								paginate = true;
								paginateAfter *= 2.5f;
							}
					} else if (mode.equalsIgnoreCase(Q_SEARCHING)) {
						// A * in the search text selects a case-insensitive wildcard filter;
						// otherwise the name must contain the text. Results come from
						// MemoryUtils.searchFiles starting at dir, and search always paginates.
						FilenameFilter fileFilter;

						if (search.contains("*"))
							fileFilter = new WildcardFileFilter(search,
									IOCase.INSENSITIVE);
						else
							fileFilter = new MemoryUtils.FilenameContainsFilter(search);

						fileList.addAll(MemoryUtils.searchFiles(dir, fileFilter, true));
						searchResults = fileList.size();

						paginate = true;
					} else {
						// Media modes list every path in the media store's images, video or audio
						// table that still exists on disk; the DATA column name is the same for
						// all three tables.
						ContentResolver cr = mContext.getContentResolver();
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = null;
						if (mode.equalsIgnoreCase(Q_PICTURE)) {
							cursor = cr.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									projection, null, null, null);
						} else if (mode.equalsIgnoreCase(Q_VIDEO)) {
							cursor = cr.query(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									projection, null, null, null);
						} else if (mode.equalsIgnoreCase(Q_MUSIC)) {
							cursor = cr.query(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									projection, null, null, null);
						}
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								while (cursor.moveToNext()) {
									File file = new File(
											cursor.getString(cursor
													.getColumnIndex(MediaStore.Images.Media.DATA)));
									if (file.exists()) {
										fileList.add(file);
									}
								}
							}
						}
						if (cursor != null)
							cursor.close();

						paginate = true;
					}

					File[] dirListArray = dirList.toArray(new File[dirList
							.size()]);
					File[] fileListArray = fileList.toArray(new File[fileList
							.size()]);
					// Each group is sorted with the comparator the header code selected.
					Arrays.sort(dirListArray, compare);
					Arrays.sort(fileListArray, compare);
					File[] files;

					// Descending orders put files before folders; all other orders put folders
					// first.
					if (order.equalsIgnoreCase(Q_LAST_MOD_DESC)
							|| order.equalsIgnoreCase(Q_NAME_DESC)
							|| order.equalsIgnoreCase(Q_SIZE_DESC)
							|| order.equalsIgnoreCase(Q_TYPE_DESC)) {
						files = (File[]) ArrayUtils.addAll(fileListArray,
								dirListArray);
					} else {
						files = (File[]) ArrayUtils.addAll(dirListArray,
								fileListArray);
					}

					int start = 0;

					StringBuilder pagination = new StringBuilder("");

					// Thumbnail and grid views always page, by mThumbsPerPage; details view pages
					// by 100 or 250.
					if (paginate || view.equalsIgnoreCase(Q_THUMBS)
							|| view.equalsIgnoreCase(Q_GRID)) {
						int pageNo = 1;
						float pagePerNo = paginateAfter;

						// A page value that is not a number leaves page 1.
						if (page.equalsIgnoreCase("") == false) {
							try {
								pageNo = Integer.parseInt(page);
							} catch (Exception ex) {
							}
						}

						if (view.equalsIgnoreCase(Q_THUMBS)
								|| view.equalsIgnoreCase(Q_GRID)) {
							pagePerNo = mThumbsPerPage;
						}

						// Example: 230 items at 50 per page give ceil(4.6) = 5 pages, and page 3
						// covers items 100 to 149. A page beyond the last falls back to page 1.
						int pages = (int) Math
								.ceil(files.length / pagePerNo);

						if (pageNo > pages) {
							pageNo = 1;
						}

						if (pages > 1) {
							pagination.append("<tr style=\""
									+ getGradientStyle(mSubHeaderColor) + "\">");
							if (view.equalsIgnoreCase(Q_GRID))
								pagination
										.append("<td colspan=4 align=\"center\"><span class=\"doob_tiny_text\">");
							else
								pagination
										.append("<td colspan=5 align=\"center\"><span class=\"doob_tiny_text\">");
							for (int i = 1; i <= pages; i++) {
								String pageName = Integer.toString(i);
								if (i == pageNo)
									pageName = "[" + pageName + "]";
								pagination
										.append("<span class=\"doob_link_file\"><a href=\"?page="
												+ Integer.toString(i)
												+ persistantQueryPage
												+ "\">"
												+ pageName
												+ "</a></span>&nbsp;");
							}
							pagination.append("</span></td>");
							pagination.append("</tr>");

							// Only multi-page listings are cut; pagePerNo is truncated to an int
							// here. start also numbers rows in non-explore modes.
							start = (pageNo - 1) * (int) pagePerNo;
							int end = start + (int) pagePerNo;
							files = (File[]) ArrayUtils.subarray(files, start, end);
						}
					}

					// Page links appear above the rows and again below them.
					if (pagination.toString().equals("") == false) {
						sb.append(pagination.toString());
					}

					for (File file : files) {
						objectCount++;
						// colCount counts cells in the current grid row, from 1 to 4.
						if (view.equalsIgnoreCase(Q_GRID))
							colCount++;
						String name = file.getName();
						if (name.equalsIgnoreCase(".nomedia")) {
						}
						String link;
						// Explore links are names relative to this folder; other modes use
						// absolute paths, so their pop-up actions pass prependRoot as true.
						if (nonExploreMode == false)
							link = name;
						else
							link = file.getAbsolutePath();
						name = StringEscapeUtils.escapeHtml(name);
						// The encoded link doubles as the checkbox name, which processQuery
						// decodes and joins to the folder path.
						link = fullyEncodeLink(link);
						String parentName = file.getParent();
						String parentLink = parentName;
						parentName = StringEscapeUtils.escapeHtml(parentName);
						parentLink = fullyEncodeLink(parentLink);
						parentLink += "/";
						String fileSize;
						// Folders get a trailing slash and a size link that asks for action 26
						// through page script instead of computing the size here; only file sizes
						// count toward the total.
						if (file.isDirectory()) {
							dirCount++;
							link += "/";
							fileSize = "<a href='javascript:sendDirectorySizeRequest(\""
									+ link
									+ "?action=26\")'>"
									+ "<img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_size.png\" alt=\"img\" title=\""
									+ gS(R.string.size, true,
											false) + "\"></a>&nbsp;";
						} else {
							fileCount++;
							fileSize = MemoryUtils.formatSize(file.length());
							fileSizeTotal += file.length();
						}
						if (view.equalsIgnoreCase(Q_GRID) == false) {
							// Row backgrounds alternate by row number, with matching class names
							// for the hover handlers.
							if (objectCount % 2 == 0)
								sb
										.append("<tr style=\"background-color:#EBEBEB;\" onMouseOver=\"this.className='tr_highlight'\" onMouseOut=\"this.className='tr_even'\">");
							else
								sb
										.append("<tr style=\"background-color:white;\" onMouseOver=\"this.className='tr_highlight'\" onMouseOut=\"this.className='tr_odd'\">");
						} else {
							// The first cell of each grid row opens a new table row.
							if (colCount == 1) {
								sb.append("<tr style=\"background-color:"
										+ "#EBEBEB" + ";\">");
							}
						}
						String image = null;
						boolean isPicture = false;
						boolean isMusic = false;
						boolean isFilm = false;
						boolean isApp = false;
						// Icons by extension, first match wins. With mThumbIcons, pictures, videos
						// and APKs use a generated icon fetched with action 40.
						if (file.isFile()) {
							if (MemoryUtils.checkExtInList(file, mContext.getResources()
									.getStringArray(R.array.picture))) {
								if (mThumbIcons) {
									image = link + "?action=40";
								} else {
									image = "/x99_fentetor_res/x99_fentetor_picture.png";
								}
								isPicture = true;
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.music))) {
								image = "/x99_fentetor_res/x99_fentetor_music.png";
								isMusic = true;
								hasMedia = true;
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.film))) {
								if (mThumbIcons) {
									image = link + "?action=40";
								} else {
									image = "/x99_fentetor_res/x99_fentetor_film.png";
								}
								isFilm = true;
								hasMedia = true;
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.zip))) {
								image = "/x99_fentetor_res/x99_fentetor_zip.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.playlist))) {
								image = "/x99_fentetor_res/x99_fentetor_playlist.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.pdf))) {
								image = "/x99_fentetor_res/x99_fentetor_pdf.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.csv))) {
								image = "/x99_fentetor_res/x99_fentetor_csv.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.excel))) {
								image = "/x99_fentetor_res/x99_fentetor_excel.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.powerpoint))) {
								image = "/x99_fentetor_res/x99_fentetor_powerpoint.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.web))) {
								image = "/x99_fentetor_res/x99_fentetor_web.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.word))) {
								image = "/x99_fentetor_res/x99_fentetor_word.png";
							} else {
								image = "/x99_fentetor_res/x99_fentetor_page.png";
							}
							if (mThumbIcons) {
								if (MemoryUtils.getExtension(file).equalsIgnoreCase("apk")) {
									image = link + "?action=40";
									isApp = true;
								}
							}
						} else {
							image = "/x99_fentetor_res/x99_fentetor_folder.png";
						}
						if (view.equalsIgnoreCase(Q_GRID) == false) {
							sb
									.append("<td style=\"vertical-align:middle\"><span class=\"doob_tiny_text\">");
							// Explore rows get a checkbox named by the link; other modes show a
							// running number that continues across pages.
							if (nonExploreMode == false)
								sb.append("<input value=\"\" type=\"checkbox\" id=\"id_chk"
										+ objectCount
										+ "\" "
										+ "class=\"chkbox\" "
										+ "name=\""
										+ link
										+ "\">");
							else
								sb.append(start + objectCount);
							sb.append("</span></td>");
						}
						if (view.equalsIgnoreCase(Q_GRID))
							sb
									.append("<td width=\"25%\" onMouseOver=\"this.className='td_highlight'\" onMouseOut=\"this.className='td_even'\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
						else
							sb
									.append("<td><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
						sb
								.append("<td style=\"vertical-align:middle;padding-left:2px;padding-right:8px;\">");
						// action 5 downloads: a folder as a zip, a file as an attachment.
						String action = link + "?action=5";
						sb
								.append("<a href=\""
										+ action
										+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_download.png\" alt=\"img\" title=\""
										+ gS(
												R.string.download_zip, true,
												false) + "\"></a>");
						sb.append("</td>");
						if (view.equalsIgnoreCase(Q_THUMBS)
								|| view.equalsIgnoreCase(Q_GRID)) {
							sb
									.append("<td width=\"100%\" style=\"vertical-align:middle\" align=\"center\">");
							// Thumbnail cells: pictures open in the photo viewer's gallery, videos
							// in a new tab, APKs show their icon, and other types show their type
							// icon.
							if (isPicture) {
								sb
										.append("<a href=\""
												+ link
												+ "\" rel=\"prettyPhoto[pp_gal1]\" title=\"\"><img class=\"thumbImage\" src=\""
												+ link
												+ "?action=25\" alt=\""
												+ name
												+ "\"></a><span class=\"doob_small_text\"><br>");
							} else if (isFilm) {
								sb
										.append("<a href=\""
												+ link
												+ "\" target=\"_blank\"><img class=\"thumbImage\" src=\""
												+ link
												+ "?action=25\" alt=\""
												+ name
												+ "\"></a><span class=\"doob_small_text\"><br>");
							} else if (isApp) {

								sb
										.append("<img class=\"thumbImage\" src=\""
												+ link
												+ "?action=25\" alt=\"img\"><span class=\"doob_small_text\"><br>");
							} else {
								sb
										.append("<img style=\"vertical-align:middle\" src=\""
												+ image
												+ "\" alt=\"img\"><span class=\"doob_small_text\"><br>");
							}
						} else {
							sb
									.append("<td width=\"100%\" align=\"left\" style=\"vertical-align:middle\"><img style=\"vertical-align:middle\" src=\""
											+ image
											+ "\" alt=\"img\"><span class=\"doob_small_text\">&nbsp;");
						}
						sb
								.append("<span class=\"doob_link_file jstree-draggable\">");

						if (file.isFile()) {
							// Pictures also feed the slideshow arrays; titles are escaped for
							// JavaScript, since they become string literals in the slideshow call.
							if (isPicture) {
								sb
										.append("<a href=\""
												+ link
												+ "\" rel=\"prettyPhoto[pp_gal2]\" title=\""
												+ name + "\">" + name
												+ "</a></span></span>");
								if (picturePaths.equalsIgnoreCase(""))
									picturePaths = "'" + link + "'";
								else
									picturePaths += ", '" + link + "'";
								if (pictureTitles.equalsIgnoreCase(""))
									pictureTitles = "'" + StringEscapeUtils.escapeJavaScript(name) + "'";
								else
									pictureTitles += ", '" + StringEscapeUtils.escapeJavaScript(name) + "'";
								if (pictureDescs.equalsIgnoreCase(""))
									pictureDescs = "''";
								else
									pictureDescs += ", ''";

							} else {
								sb.append("<a href=\"" + link
										+ "\" target=\"_blank\">" + name
										+ "</a></span></span>");
							}
						} else {
							sb.append("<a href=\"" + link + "\">" + name
									+ "</a></span></span>");

						}
						// Outside explore each row also links to the folder that holds it.
						if (nonExploreMode)
							sb
									.append("<span class=\"doob_tiny_text\"><span class=\"doob_link_header\"><br>"
											+ "["
											+ "<a href=\""
											+ parentLink
											+ "\">"
											+ parentName
											+ "</a>"
											+ "]"
											+ "</span></span>");

						sb.append("</td>");

						sb
								.append("<td style=\"vertical-align:middle;padding-right:16px;\">");
						// prependRoot is passed to the page script and is true when the links are
						// absolute paths.
						String prependRoot = "false";
						if (nonExploreMode)
							prependRoot = "true";
						sb
								.append("<div class='pop'><div class='pop_content'><span class=\"doob_tiny_text\">");
						sb
								.append("<br><a href=\""
										+ action
										+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_download.png\" alt=\"img\" title=\""
										+ gS(
												R.string.download_zip, true,
												false) + "\"></a>&nbsp;");
						sb
								.append("<span class=\"doob_link_file\"><a href=\""
										+ action
										+ "\">"
										+ gS(
												R.string.download_zip, true,
												false) + "</a></span>");
						// Delete (1) asks for confirmation first; rename (21) and copy (2) prompt
						// for a name sent as the name value, prefilled with the current link or
						// the parent folder.
						action = "javascript:confirmAction(\""
								+ gS(R.string.sure_delete, false,
										true) + "\", \"" + link + "?action=1"
								+ persistantQuery + "\", " + prependRoot + ")";
						sb
								.append("<br><br><a href='"
										+ action
										+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_delete.png\" alt=\"img\" title=\""
										+ gS(R.string.delete,
												true, false) + "\"></a>&nbsp;");
						sb.append("<span class=\"doob_link_file\"><a href='"
								+ action + "'>"
								+ gS(R.string.delete, true,
										false) + "</a></span>");
						action = "javascript:promptQuery(\""
								+ gS(R.string.rename, false,
										true) + "\", " + "\"" + link
								+ "\", \"" + link + "?action=21"
								+ persistantQuery + "\", \"name\", "
								+ prependRoot + ")";
						sb
								.append("<br><br><a href='"
										+ action
										+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_rename.png\" alt=\"img\" title=\""
										+ gS(R.string.rename,
												true, false) + "\"></a>&nbsp;");
						sb.append("<span class=\"doob_link_file\"><a href='"
								+ action + "'>"
								+ gS(R.string.rename, true,
										false) + "</a></span>");
						action = "javascript:promptQuery(\""
								+ gS(R.string.create_copy, false,
										true) + "\", " + "\"" + parentName
								+ "\", \"" + link + "?action=2"
								+ persistantQuery + "\", \"name\", "
								+ prependRoot + ")";
						sb
								.append("<br><br><a href='"
										+ action
										+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_copy.png\" alt=\"img\" title=\""
										+ gS(
												R.string.create_copy, true,
												false) + "\"></a>&nbsp;");
						sb.append("<span class=\"doob_link_file\"><a href='"
								+ action
								+ "'>"
								+ gS(R.string.create_copy, true,
										false) + "</a></span>");
						// Unzip appears only for .zip files and leads to proURL unless isPro is
						// set.
						action = proURL;
						if (file.isFile()) {
							if (MemoryUtils.getExtension(file).equalsIgnoreCase("zip")) {
								if (isPro) {
									action = "javascript:confirmAction(\""
											+ gS(
													R.string.sure_unzip, false,
													true) + "\", \"" + link
											+ "?action=4" + persistantQuery
											+ "\", " + prependRoot + ")";
								}
								sb
										.append("<br><br><a href='"
												+ action
												+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_uncompress.png\" alt=\"img\" title=\""
												+ gS(
														R.string.unzip, true,
														false) + "\"></a>&nbsp;");
								sb
										.append("<span class=\"doob_link_file\"><a href='"
												+ action
												+ "'>"
												+ gS(
														R.string.unzip, true,
														false) + "</a></span>");
							}

							// Install (22) and ringtone (32) are left out when disChan equals the
							// _disAppWorld resource value.
							if (disChan != mContext.getResources().getInteger(
									R.integer._disAppWorld)) {
								if (isApp) {
									action = link + "?action=22"
											+ persistantQuery;
									sb
											.append("<br><br><a href=\""
													+ action
													+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_install.png\" alt=\"img\" title=\""
													+ gS(
															R.string.install,
															true, false)
													+ "\"></a>&nbsp;");
									sb
											.append("<span class=\"doob_link_file\"><a href=\""
													+ action
													+ "\">"
													+ gS(
															R.string.install,
															true, false)
													+ "</a></span>");
								}
							}
							if (disChan != mContext.getResources().getInteger(
									R.integer._disAppWorld)) {
								if (isMusic) {
									action = link + "?action=32"
											+ persistantQuery;
									sb
											.append("<br><br><a href=\""
													+ action
													+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_ringtone.png\" alt=\"img\" title=\""
													+ gS(
															R.string.ringtone,
															true, false)
													+ "\"></a>&nbsp;");
									sb
											.append("<span class=\"doob_link_file\"><a href=\""
													+ action
													+ "\">"
													+ gS(
															R.string.ringtone,
															true, false)
													+ "</a></span>");
								}
							}

							// The wallpaper action (39) is offered for pictures on API 5 and
							// later, matching the server-side check.
							if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
								if (isPicture) {
									action = link + "?action=39"
											+ persistantQuery;
									sb
											.append("<br><br><a href=\""
													+ action
													+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_wallpaper.png\" alt=\"img\" title=\""
													+ gS(
															R.string.wallpaper,
															true, false)
													+ "\"></a>&nbsp;");
									sb
											.append("<span class=\"doob_link_file\"><a href=\""
													+ action
													+ "\">"
													+ gS(
															R.string.wallpaper,
															true, false)
													+ "</a></span>");
								}
							}
						} else {
							// Folders get zip (3) in place of the file actions, or proURL without
							// the pro flag.
							if (isPro)
								action = link + "?action=3" + persistantQuery;
							sb.append("<br><br><a href=\"" + action
									+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_compress.png\" alt=\"img\" title=\""
									+ gS(R.string.zip, true,
											false) + "\"></a>&nbsp;");
							sb
									.append("<span class=\"doob_link_file\"><a href=\""
											+ action
											+ "\">"
											+ gS(R.string.zip,
													true, false)
											+ "</a></span>");
						}
						sb
								.append("</span></div></div><span class=\"doob_small_text\">&nbsp;</span>");

						sb.append("</td></tr></table>");
						sb.append("</td>");
						// Detail rows add type, size and date columns; the type is the upper-cased
						// extension, or - for folders and names without a dot.
						if (view.equalsIgnoreCase(Q_GRID) == false) {
							String ext;
							if (file.isFile()) {
								if (name.lastIndexOf(".") == -1)
									ext = "-";
								else
									ext = name.substring(name.lastIndexOf(".")+1, name.length());
							} else {
								ext = "-";
							}
							sb
									.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_tiny_text_grey\">"
											+ ext.toUpperCase()
											+ "</span></td>");
							sb
									.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_tiny_text_grey\">"
											+ fileSize + "</span></td>");
							sb
									.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_tiny_text_grey\">"
											+ MemoryUtils.getTimestamp(file) + "</span></td>");
							sb.append("</tr>");
						} else {
							// A grid row closes after four cells.
							if (colCount == 4) {
								sb.append("</tr>");
								colCount = 0;
							}
						}
					}
					if (view.equalsIgnoreCase(Q_GRID)) {
						// Pads the last grid row with empty cells. Example: 6 items leave colCount
						// at 2, so two empty cells are added and the row is closed.
						while (colCount != 0) {
							colCount++;
							sb
									.append("<td width=\"25%\" onMouseOver=\"this.className='td_highlight'\" onMouseOut=\"this.className='td_even'\">&nbsp;</td>");
							if (colCount == 4) {
								sb.append("</tr>");
								colCount = 0;
							}
						}
					}
					if (pagination.toString().equals("") == false) {
						sb.append(pagination.toString());
					}
				}
			}
			if (objectCount > 0) {
				sb.append(tableTitle.toString());
			}
			// Footer totals: the size of files only, and counts of the rows shown on this page.
			sb.append("<tr style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\">");
			if (view.equalsIgnoreCase(Q_GRID))
				sb
						.append("<td colspan=4 align=\"right\"><span class=\"doob_tiny_text_grey\">"
								+ MemoryUtils.formatSize(fileSizeTotal)
								+ " - "
								+ objectCount
								+ " "
								+ gS(R.string.objects, true,
										false)
								+ " (" + fileCount + " "
								+ gS(R.string.files, true, false)
								+ ", "
								+ dirCount
								+ " "
								+ gS(R.string.directories, true,
										false) + ")</span></td>");
			else
				sb
						.append("<td colspan=5 align=\"right\"><span class=\"doob_tiny_text_grey\">"
								+ MemoryUtils.formatSize(fileSizeTotal)
								+ " - "
								+ objectCount
								+ " "
								+ gS(R.string.objects, true,
										false)
								+ " (" + fileCount + " "
								+ gS(R.string.files, true, false)
								+ ", "
								+ dirCount
								+ " "
								+ gS(R.string.directories, true,
										false) + ")</span></td>");
			sb.append("</tr>");
		}

		sb.append("</table>");
		sb.append("</td></tr></table>");

		StringBuilder currentBar = new StringBuilder("");

		String exploreStyle = "";
		String treeStyle = "";
		String pictureStyle = "";
		String videoStyle = "";
		String musicStyle = "";
		String text = "";
		// Only the active mode's icon gets the header colour; with no special mode the explore
		// icon does.
		if (mode.equalsIgnoreCase(Q_TREE)) {
			treeStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.overview_mode, true, false);
		} else if (mode.equalsIgnoreCase(Q_PICTURE)) {
			pictureStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.pictures, true, false);
		} else if (mode.equalsIgnoreCase(Q_VIDEO)) {
			videoStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.videos, true, false);
		} else if (mode.equalsIgnoreCase(Q_MUSIC)) {
			musicStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.music, true, false);
		} else {
			exploreStyle = getGradientStyle(mHeaderColor);
		}
		String cameraStyle = "";
		// The camera icon is highlighted when this folder is the camera folder in explore mode.
		if (mDCIMCameraFile != null && nonExploreMode == false)
			if (mDCIMCameraFile.getAbsolutePath().equalsIgnoreCase(
					dir.getAbsolutePath()))
				cameraStyle = getGradientStyle(mHeaderColor);

		currentBar
				.append("<table border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\" style=\""
						+ getGradientStyle(mSubHeaderColor) + "\">");
		currentBar.append("<tr height=\"42\">");

		currentBar
				.append("<td style=\"white-space: nowrap;"
						+ exploreStyle
						+ "\"><a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_folder.png\" alt=\"img\" title=\""
						+ gS(R.string.explore, true, false)
						+ "\"></a></td>");
		if (mModesEnabled) {
			// Pictures and videos open in grid view; music opens in the default view.
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ pictureStyle
							+ "\"><a href=\"/?mode=28&amp;view=38\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_picture.png\" alt=\"img\" title=\""
							+ gS(R.string.pictures, true, false)
							+ "\"></a></td>");
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ videoStyle
							+ "\"><a href=\"/?mode=29&amp;view=38\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_film.png\" alt=\"img\" title=\""
							+ gS(R.string.videos, true, false)
							+ "\"></a></td>");
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ musicStyle
							+ "\"><a href=\"/?mode=30\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_music.png\" alt=\"img\" title=\""
							+ gS(R.string.music, true, false)
							+ "\"></a></td>");
			// The camera shortcut appears once locateDCIMCameraDirectory has set the folder.
			if (mDCIMCameraFile != null)
				currentBar
						.append("<td style=\"white-space: nowrap;"
								+ cameraStyle
								+ "\"><a href=\""
								+ mDCIMCameraLink
								+ "?view=38\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_camera.png\" alt=\"img\" title=\""
								+ gS(R.string.camera_mode, true,
										false) + "\"></a></td>");
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ treeStyle
							+ "\"><a href=\"/?mode=41\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_overview.png\" alt=\"img\" title=\""
							+ gS(R.string.overview_mode, true,
									false) + "\"></a></td>");
		}
		currentBar
				.append("<td style=\"white-space: nowrap;\" width=\"100%\"><span class=\"doob_large_text\"><span class=\"doob_link_file\">");

		currentBar.append("<ul id=\"breadcrumbs\">");

		// Media modes show the mode name. Explore and search show breadcrumbs from curDir, each
		// linking to its path when allowFullNavigation. Example: sdcard/DCIM/ gives /, sdcard/ and
		// DCIM/, linked to /sdcard/ and /sdcard/DCIM/.
		if (nonExploreMode == true && !mode.equalsIgnoreCase(Q_SEARCHING)) {
			currentBar.append("<li>" + text + "</li>");
		} else {
			if (allowFullNavigation)
				currentBar.append("<li><a href=\"/?dirpath=/\">/</a></li>");
			else
				currentBar.append("<li>/</li>");

			StringTokenizer st = new StringTokenizer(StringEscapeUtils
					.escapeHtml(curDir), "/", false);
			String link = "";
			while (st.hasMoreTokens()) {
				String currToken = st.nextToken();
				link += currToken + "/";
				if (allowFullNavigation) {
					currentBar.append("<li><a href=\"" + getRedirectLocation(link, "")
							+ "\">" + currToken + "/</a></li>");
				} else
					currentBar.append("<li>" + currToken + "/</li>");
			}

			// In search mode the last crumb shows the search text and the number of matches.
			if (mode.equalsIgnoreCase(Q_SEARCHING))
				currentBar.append("<li>\"" + StringEscapeUtils.escapeHtml(search) + "\" ("
						+ searchResults + ")</li>");
		}
		currentBar.append("</ul>");

		currentBar.append("</span></span></td>");

		// The search form submits by GET to this folder with mode 31, which
		// handleGetFileManagementRequest passes back here as a search.
		if (mSearchEnabled && (nonExploreMode == false || mode.equalsIgnoreCase(Q_SEARCHING))) {
			currentBar
					.append("<td align=\"right\" style=\"white-space: nowrap;\">");
			currentBar
					.append("<form onSubmit=\"return setSearchFiles();\" name=\"searchFiles\" style=\"margin: 0px; padding: 0px;\" ");
			currentBar.append("action=\""
					+ getRedirectLocation(StringEscapeUtils
							.escapeHtml(curDir), "")
					+ "\" enctype=\"multipart/form-data\" method=\"GET\">");
			currentBar.append("<input type=\"hidden\" name=\"mode\" value=\"31\">");
			currentBar.append("<input type=\"text\" name=\"search\" value=\""
					+ StringEscapeUtils.escapeHtml(search) + "\">&nbsp;");
			currentBar
					.append("<input type=\"image\" style=\"vertical-align:middle; border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_search.png\" alt=\"img\" title=\""
							+ gS(R.string.search, true, false)
							+ "\">");
			currentBar.append("</form>");
			currentBar.append("</td>");
		}

		currentBar.append("</tr>");
		currentBar.append("</table>");

		StringBuilder statsform = new StringBuilder("");

		if (nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID)
				|| mode.equalsIgnoreCase(Q_TREE)) {
			statsform
					.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"275\"><tr><td>");
			statsform
					.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\">");
			statsform.append("<tr height=\"30\" style=\""
					+ getGradientStyle(mHeaderColor) + "\">");
			statsform
					.append("<td colspan=2 style=\"white-space: nowrap;\"><span class=\"doob_small_text_bold\">"
							+ gS(R.string.stats_and_actions,
									true, false) + "</span></td>");
			statsform.append("</tr>");
			statsform.append("<tr>");
			statsform.append("<td style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\"><span class=\"doob_small_text_bold\">"
					+ gS(R.string.space, true, false)
					+ "</span></td>");

			statsform
					.append("<td align=\"center\" style=\"white-space: nowrap;\">");

			// Storage bars: storage is the percent used, and pos shifts the bar image left by 1.23
			// px per unused percent. Example: 40 % used gives pos = -(int)(1.23 × 60) = -73.
			float used;
			float storage;
			int pos;

			// On N and later the first bar is primary storage and one bar per extra root follows;
			// earlier versions show internal and external bars.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.N) {
				used = (float) MemoryUtils.getTotalExternalMemorySize()
						- MemoryUtils.getAvailableExternalMemorySize();
				storage = (used / (float) MemoryUtils
						.getTotalExternalMemorySize()) * 100;
				pos = 0 - (int) (1.23f * (100 - storage));

				text = "Int.: "
						+ MemoryUtils
								.formatSize(MemoryUtils.getAvailableExternalMemorySize())
						+ " / "
						+ MemoryUtils.formatSize(MemoryUtils.getTotalExternalMemorySize());
				statsform
						.append("<img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
								+ pos
								+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
								+ text + "</span>");

				if (mExternalDirs != null && mExternalDirs.length > 0) {
					int counter = 1;
					for (String s : mExternalDirs) {
						used = (float) MemoryUtils.getTotalExternalMemorySize(s)
								- MemoryUtils.getAvailableExternalMemorySize(s);
						storage = (used / (float) MemoryUtils
								.getTotalExternalMemorySize(s)) * 100;
						pos = 0 - (int) (1.23f * (100 - storage));

						text = "Ext" + Integer.toString(counter) + ".: "
								+ MemoryUtils.formatSize(MemoryUtils.getAvailableExternalMemorySize(s))
								+ " / "
								+ MemoryUtils.formatSize(MemoryUtils.getTotalExternalMemorySize(s));
						statsform
								.append("<br><img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
										+ pos
										+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
										+ text + "</span>");
						counter += 1;
					}
				}
			} else {
				used = (float) MemoryUtils.getTotalInternalMemorySize()
						- MemoryUtils.getAvailableInternalMemorySize();
				storage = (used / (float) MemoryUtils.getTotalInternalMemorySize()) * 100;
				pos = 0 - (int) (1.23f * (100 - storage));

				text = "Int.: "
						+ MemoryUtils
								.formatSize(MemoryUtils.getAvailableInternalMemorySize())
						+ " / "
						+ MemoryUtils.formatSize(MemoryUtils
								.getTotalInternalMemorySize());
				statsform
						.append("<img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
								+ pos
								+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
								+ text + "</span>");

				used = (float) MemoryUtils.getTotalExternalMemorySize()
						- MemoryUtils.getAvailableExternalMemorySize();
				storage = (used / (float) MemoryUtils.getTotalExternalMemorySize()) * 100;
				pos = 0 - (int) (1.23f * (100 - storage));

				text = "Ext.: "
						+ MemoryUtils.formatSize(MemoryUtils.getAvailableExternalMemorySize())
						+ " / "
						+ MemoryUtils.formatSize(MemoryUtils.getTotalExternalMemorySize());
				statsform
						.append("<br><img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
								+ pos
								+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
								+ text + "</span>");
			}

			statsform.append("</td>");
			statsform.append("</tr>");
			statsform.append("<tr>");
			statsform.append("<td style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\"><span class=\"doob_small_text_bold\">"
					+ gS(R.string.battery, true, false)
					+ "</span></td>");

			// The battery and Wi-Fi cells start empty and carry ids for page script to fill.
			statsform
					.append("<td align=\"center\" style=\"white-space: nowrap;\"><img id='doob_batt' src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle\" alt=\"img\"><br><span class=\"doob_tiny_text\" id=\"doob_batt_remaining\">&nbsp;</span></td>");
			statsform.append("</tr>");
			statsform.append("<tr>");
			statsform.append("<td style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\"><span class=\"doob_small_text_bold\">"
					+ gS(R.string.wifi_strength, true, false)
					+ "</span></td>");

			statsform
					.append("<td align=\"center\" style=\"white-space: nowrap;\"><img id='doob_wifi' src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle\" alt=\"img\"><br><span class=\"doob_tiny_text\" id=\"doob_wifi_strength\">&nbsp;</span></td>");
			statsform.append("</tr>");
			if (mode.equalsIgnoreCase(Q_TREE) == false) {
				statsform.append("<tr>");
				statsform.append("<td style=\""
						+ getGradientStyle(mSubHeaderColor)
						+ "\"><span class=\"doob_small_text_bold\">"
						+ gS(R.string.actions_2, true, false)
						+ "</span></td>");

				// Stream media uses action 20 with the current order, or shows an alert when the
				// page has no music or video.
				String mediaOrder = "";

				if (!order.equalsIgnoreCase(""))
					mediaOrder = "&amp;order=" + StringEscapeUtils.escapeHtml(order);

				String mediaButton = "?action=20" + mediaOrder;
				if (!hasMedia)
					mediaButton = "javascript:alert('"
							+ gS(R.string.no_media, false, true)
							+ "')";

				// The slideshow opens the collected pictures in the photo viewer, or shows an
				// alert when there are none.
				String galleryButton = "javascript:$.prettyPhoto.open(["
						+ picturePaths + "],[" + pictureTitles + "],["
						+ pictureDescs + "]);";
				if (picturePaths.equalsIgnoreCase(""))
					galleryButton = "javascript:alert('"
							+ gS(R.string.no_pictures, false, true)
							+ "')";

				statsform
						.append("<td align=\"center\" style=\"white-space: nowrap;\">");

				statsform.append("<div style=\"padding: 0px 0px\">");
				// Create folder prompts for a name and sends action 17; without the pro flag the
				// button leads to proURL.
				if (isPro) {
					statsform
							.append(getWideButton(
									gS(
											R.string.create_directory, true,
											false),
									"javascript:"
											+ "promptQuery(\""
											+ gS(
													R.string.enter_directory_name,
													false, true) + "\", \""
											+ gS(
													R.string.new_folder, false,
													false) + "\", \""
											+ "?action=17" + persistantQuery
											+ "\", \"name\", false)",
									"width: 100%", false));
				} else {
					statsform.append(getWideButton(gS(
							R.string.create_directory, true, false), proURL,
							"width: 100%", true));
				}
				statsform
						.append(getLineDiv()
								+ getWideButton(
										gS(
												R.string.stream_media, true,
												false), mediaButton,
										"width: 100%", true));
				statsform
						.append(getLineDiv()
								+ getWideButton(
										gS(R.string.slideshow,
												true, false), galleryButton,
										"width: 100%", true));
				statsform.append("</div>");

				statsform.append("</td>");
				statsform.append("</tr>");
			}
			statsform.append("</table>");
			statsform.append("</td></tr></table><br>");
		}

		StringBuilder uploadform = new StringBuilder("");

		if (nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID)) {
			uploadform
					.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"275\"><tr><td>");
			uploadform
					.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\">");
			uploadform.append("<tr height=\"30\" style=\""
					+ getGradientStyle(mHeaderColor) + "\">");
			uploadform
					.append("<td style=\"white-space: nowrap;\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"
							+
							"<tr>"
							+ "<td><span class=\"doob_small_text_bold\">"
							+ gS(R.string.upload_a_file, true,
									false)
							+ "&nbsp;"
							+ "</span><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_upload.png\" alt=\"img\" title=\""
							+ gS(R.string.upload, true, false)
							+ "\"></td>" + "</tr>" + "</table></td>");
			uploadform.append("</tr>");
	
			uploadform.append("<tr>");
			uploadform.append("<td>");
			uploadform
					.append("<form id=\"upload\" name=\"uploadFile\" style=\"margin: 0px; padding: 0px;\" ");
			// Uploads post to this folder with the pro flag or while under 50 free uploads; past
			// that the form points at proURL.
			if (isPro || getFilesUploaded() < 50) {
				uploadform.append("action=\""
						+ getRedirectLocation(StringEscapeUtils
								.escapeHtml(curDir), "")
						+ "\" enctype=\"multipart/form-data\" method=\"POST\">");
			} else {
				uploadform.append("action=\"" + proURL
						+ "\" enctype=\"multipart/form-data\" method=\"GET\">");
			}
			uploadform.append("<span class=\"doob_small_text\">");
			if (mMultiSelectUpload) {
				if (mUseMUF) {
					if (!isPro) {
						// Example: 47 uploads leave 3; a count above 50 shows 0.
						int filesRemaining = 50 - getFilesUploaded();
						if (filesRemaining < 0)
							filesRemaining = 0;
						uploadform
								.append("<span class=\"doob_tiny_text_grey\">"
										+ String.format(
												gS(
														R.string.uploads_remaining,
														true, false), 50,
												filesRemaining) + "</span>");
						uploadform.append("<br><br>");
					}
					// The drop zone and file input belong to the multi-file upload widget loaded
					// by getHTMLScript when mUseMUF is true.
					uploadform.append("<input type=\"checkbox\" name=\"overwriteMUF\">"
							+ gS(R.string.overwrite, true, false));
					uploadform.append("<br><br><div id=\"drop\">");
					uploadform.append(gS(R.string.drop_here, true,
							false));
					uploadform.append("<br>");
					uploadform.append("<a>"
							+ gS(R.string.select_files, true,
									false) + "</a>");
					uploadform.append("<input type=\"file\" name=\"upl\" multiple />");
					uploadform.append("</div>");

					uploadform.append("<ul>");
					uploadform.append("<!-- The file uploads will be shown here -->");
					uploadform.append("</ul>");
					if (isPro || getFilesUploaded() < 50) {
					} else {
						uploadform
								.append("<div id=\"notPro\" style=\"display: none; overflow: hidden;\"></div>");
					}
				} else {
					// The alternate uploader's placeholder, progress area and start button; with
					// the pro flag, the button sets overwrite code 6 before starting.
					uploadform.append("<div id=\"divSWFUploadUI\">");
	
					uploadform.append("<span id=\"spanButtonPlaceHolder\"></span>");
					uploadform
							.append("<span class=\"doob_small_text_bold\"><span class=\"doob_link_select_files\"><a href=\"#\">Select Files</a></span></span>");
					uploadform.append("<div id=\"fsUploadProgress\"></div>");
	
					if (isPro) {
						uploadform
								.append("<br>"
										+ getButton(
												gS(
														R.string.upload, true, false),
												"javascript:"
														+ "setOverwriteStartUpload('action', '6"
														+ persistantQuery + "');",
												"", true));
					} else {
						uploadform
								.append("<br>"
										+ getButton(
												gS(
														R.string.upload, true, false),
												"javascript:document.uploadFile.submit();",
												"", true));
					}
	
					uploadform.append("<input type=\"checkbox\" name=\"overwriteSWF\">"
							+ gS(R.string.overwrite, true, false));
	
					uploadform.append("</div>");
				}
				// When multi-select upload is on, the plain file input sits in this hidden
				// fallback div; otherwise it is shown directly.
				uploadform
						.append("<div id=\"divAlternateContent\" style=\"display: none; overflow: hidden;\">");
			}
			uploadform
					.append("<input name=\"file\" type=\"file\" class=\"multi\" maxlength=\"500\" size=\"0\">");
			if (isPro) {
				// Pro uploads set the overwrite mode code 6 and start polling
				// x99_fentetor_progress.xml, which reads mProgress.
				uploadform
						.append("<br><input type=\"submit\" value=\""
								+ gS(R.string.upload, true, false)
								+ "\" onClick=\"setOverwrite('action', '6"
								+ persistantQuery
								+ "'); pollingProgressStart('x99_fentetor_progress.xml');\">");
			} else {
				uploadform
						.append("<br><input type=\"submit\" value=\""
								+ gS(R.string.upload, true, false)
								+ "\">");
			}
			uploadform.append("<input type=\"checkbox\" name=\"overwrite\">"
					+ gS(R.string.overwrite, true, false));
			uploadform.append("&nbsp;&nbsp;&nbsp;<img id='doob_prog' "
					+ "src=\"x99_fentetor_progress_1.png\" class=\"progress\" "
					+ "style=\"visibility: hidden; vertical-align: middle\" "
					+ "alt=\"img\">");
			if (mMultiSelectUpload) {
				uploadform.append("</div>");
			}
			uploadform.append("</span></form></td>");
			uploadform.append("</tr>");
			uploadform.append("</table>");
			uploadform.append("</td></tr></table><br>");
		}

		StringBuilder layout = new StringBuilder("");

		layout.append("<div class=\"header row\">");
		layout.append(currentBar.toString());
		layout.append("</div>");

		// The tree column appears only in explore list views with the tree cookie on; otherwise
		// the body scrolls as one column.
		if (!(nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID))
				|| !showTreeview) {
			layout.append("<div class=\"body row scroll-x scroll-y\">");
		} else {
			layout.append("<div class=\"body row\">");
			layout.append(getHTMLTreeviewElement("#EBEBEB", "", curDir));
			layout
					.append("<div style=\""
							+ getGradientStyle("#EBEBEB")
							+ "\" class=\"left_footer row\">");
			layout.append("<div style=\"padding: 5px\" class=\"doob_tiny_text_grey\">");
			layout
					.append(gS(R.string.drag_and_drop_1, true,
							false)
							+ "<br>"
							+ gS(R.string.drag_and_drop_2, true,
									false));
			layout.append("</div>");
			layout.append("</div>");

			layout.append("<div class=\"right col scroll-x scroll-y\">");
		}

		layout
				.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" width=\"100%\">");
		layout.append("<tr>");
		layout
				.append("<td width=\"100%\" style=\"vertical-align:top;\">");
		// The multiSelect form wraps the listing, so checked rows post to this folder; its hidden
		// fileNames field holds the list processQuery reads.
		layout
				.append("<form name=\"multiSelect\" style=\"margin: 0px; padding: 0px;\" action=\""
						+ getRedirectLocation(StringEscapeUtils.escapeHtml(curDir), "")
						+ "\" enctype=\"multipart/form-data\" method=\"POST\">");
		layout
				.append("<input type=\"hidden\" name=\"fileNames\" value=\"\">");
		layout.append(sb.toString());
		layout.append("</form>");
		layout.append("</form>");
		layout.append("</td>");
		// The side panel with stats, upload and extras sits beside explore list views and tree
		// mode.
		if (nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID)
				|| mode.equalsIgnoreCase(Q_TREE)) {
			layout.append("<td style=\"vertical-align:top;\">");

			layout.append(statsform.toString() + uploadform.toString()
					+ getExtras(disChan, "http://www.facebook.com/pages/Example-Page/000000000000000"));

			layout.append("</td>");
		}
		layout.append("</tr></table>");

		if (!(nonExploreMode == false && !view.equalsIgnoreCase(Q_GRID))
				|| !showTreeview) {
		} else {
			layout.append("</div>");
		}

		layout.append("</div>");

		return layout.toString();
	}


    /**
     * Builds the links table. The store row is left out entirely for the Lorrivia channel.
     * AppWorld, Amazon and Barnes and Noble each get their own row, and any other channel value
     * falls through to the Google Play row. The blog, Twitter and Facebook rows are always
     * appended.
     */
    protected String getExtras(int disChan, String facebookLink) {
        StringBuilder retval = new StringBuilder("");
        retval.append("<table border=\"0\" cellspacing=\"3\" cellpadding=\"3\">");
        if(disChan != mContext.getResources().getInteger(R.integer._disLorrivia)) {
            retval.append("<tr>");
            if(disChan == mContext.getResources().getInteger(R.integer._disAppWorld)) {
                retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"http://appworld.blackberry.com/webstore/vendor/00000/?lang=en\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_app_world.png\" alt=\"img\" width=\"16\" height=\"16\"></a></td>");
                retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">Get more apps by <span class=\"doob_link\"><a href=\"http://appworld.blackberry.com/webstore/vendor/00000/?lang=en\" target=\"_blank\">exampledev</a></span></span></td>");
            } else if(disChan == mContext.getResources().getInteger(R.integer._disAmazon)) {
                retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&node=2350149011&field-brandtextbin=Exampledev\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_amazon_appstore.png\" alt=\"img\" width=\"16\" height=\"16\"></a></td>");
                retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">Get more apps by <span class=\"doob_link\"><a href=\"http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&node=2350149011&field-brandtextbin=Exampledev\" target=\"_blank\">exampledev</a></span></span></td>");
            } else if(disChan == mContext.getResources().getInteger(R.integer._disBarnesAndNoble)) {
                retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"http://www.barnesandnoble.com/c/exampledev\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_barnes_and_noble.png\" alt=\"img\" width=\"16\" height=\"16\"></a></td>");
                retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">Get more apps by <span class=\"doob_link\"><a href=\"http://www.barnesandnoble.com/c/exampledev\" target=\"_blank\">exampledev</a></span></span></td>");
            } else {
                retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"http://play.google.com/store/apps/developer?id=exampledev\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_google_play.png\" alt=\"img\" width=\"16\" height=\"16\"></a></td>");
                retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">Get more apps by <span class=\"doob_link\"><a href=\"http://play.google.com/store/apps/developer?id=exampledev\" target=\"_blank\">exampledev</a></span></span></td>");
            }
            retval.append("</tr>");
        }
        // blog
        retval.append("<tr>");
        retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"http://blog.exampledev.example/\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_mini_blogger.png\" alt=\"img\"></a></td>");
        retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.exampledev.example/\" target=\"_blank\">blog.exampledev.example</a></span></span></td>");
        // twitter
        retval.append("</tr><tr>");
        retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"http://twitter.com/exampledev\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_mini_twitter.png\" alt=\"img\"></a></td>");
        retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">follow <span class=\"doob_link\"><a href=\"http://twitter.com/exampledev\" target=\"_blank\">exampledev</a></span> on Twitter</span></td>");
        // facebook
        retval.append("</tr><tr>");
        // facebookLink is placed in both hrefs as given.
        retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"" + facebookLink + "\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_mini_facebook.png\" alt=\"img\"></a></td>");
        retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">interact on <span class=\"doob_link\"><a href=\"" + facebookLink + "\" target=\"_blank\">Facebook</a></span></span></td>");
        retval.append("</tr></table>");

        return retval.toString();
    }

    //region Login
    protected String getLoginForm(String error) {
        // The form posts urlencoded to the login path with one password field, which
        // handleLoginRequest relies on.
        String action = "<span class=\"doob_small_text_bold_white\">" + gS(R.string.enter_password, true, false) + "</span><BR>";
        String inputs = "<form method=\"POST\" style=\"margin: 0px; padding: 0px;\" action=\"/x99_fentetor_login\" enctype=\"application/x-www-form-urlencoded\"/>" + "<input type=\"password\" name=\"password\"/>" + "<input type=\"submit\" class=\"doob_button\" value=\"" + gS(R.string.login, true, false) + "\"/></form>";
        // The error text goes after the form inside the same cell.
        return "<table border=\"0\" cellspacing=\"0\" cellpadding=\"16\" width=\"100%\"><tr><td style=\"vertical-align:top;\">" + action + inputs + error + "</td></tr></table><br>";
    }
    /**
     * Login form with the localized wrong-password message below it.
     */
    protected String getLoginFormWithError() {
        return getLoginForm("<BR><span class=\"doob_small_text_bold_red\">" + gS(R.string.password_incorect, true, false) + "</span><BR>\r\n");
    }
    /**
     * Error or notice page: a title bar, the message, and a link back to curDir with the carried
     * query. title and message are placed as given.
     */
    protected String getHTMLMessage(String title, String message, String curDir, String persistantQuery, String backMessage) {
        String header1 = "<table width=\"700\" border=\"0\" cellspacing=\"3\" cellpadding=\"5\" width=\"100%\" style=\"" + getGradientStyle(mHeaderColor) + "\">";
        String title1 = "<td><center><span class=\"doob_large_text\">" + title + "</span></center></td>";
        String header2 = "<table width=\"700\" border=\"0\" cellspacing=\"3\" cellpadding=\"5\" width=\"100%\" style=\"" + getGradientStyle(mSubHeaderColor) + "\">";
        String back = "<span class=\"doob_medium_text\"><span class=\"doob_link\">" +
                "&nbsp;&nbsp;<a href=\"" + getRedirectLocation(StringEscapeUtils.escapeHtml(curDir), persistantQuery) + "\">&gt;&gt;&nbsp;" + backMessage + "&nbsp;&gt;&gt;</a>" +
                "</span></span><BR>";
        String statusTable = "<td><span class=\"doob_medium_text\">" + message + "</span></td>";
        return "<table border=\"0\" cellspacing=\"0\" cellpadding=\"16\" width=\"100%\">" +
                "<tr>" +
                "<td style=\"vertical-align:top;\">" +
                header1 + "<tr>" + title1 + "</tr></table>" + "<br>" +
                header2 + "<tr>" + statusTable + "</tr></table>" + "<br>" +
                back + "</td></tr></table><br>";
    }
    //endregion Login

    //region General
    protected String getUpgradeChoice(int disChan, String cssStyle, String upgrade, String androidID, String minID, String appWorldID, String barnesID, boolean full) {
        // full adds a labelled link beside a natural-size icon; otherwise a label cell holding
        // upgrade is followed by a 24-pixel icon.
        String retVal = "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\">";
        String spanLay = "doob_medium_text";
        if(full) spanLay = "doob_medium_text";

        String addition = " width=\"24\" height=\"24\"";
        if(full) addition = "";

        // Channel ids come from integer resources; any id not matched falls through to the last
        // branch, the default store row.
        if(disChan == mContext.getResources().getInteger(R.integer._disAppWorld)) {
            if(!full) retVal += "<tr><td><span class=\"" + spanLay + "\">" + upgrade + "...</span></td>";
            else retVal += "<tr>";
            retVal += "<td><a href=\"http://appworld.blackberry.com/webstore/content/" + appWorldID + "/?lang=en\" target=\"_blank\"><img src=\"/x99_fentetor_res/x99_fentetor_app_world.png\" style=\"border-style: none\" alt=\"img\"" + addition + "></a></td>";
            if(full) retVal += "<td><span class=\"" + spanLay + "\"><span class=\"" + cssStyle + "\"><a href=\"http://appworld.blackberry.com/webstore/content/" + appWorldID + "/?lang=en\" target=\"_blank\">" + gS(R.string.app_world, true, false) + "</a></span></span></td>";
        } else if(disChan == mContext.getResources().getInteger(R.integer._disBarnesAndNoble)) {
            if(!full) retVal += "<tr><td><span class=\"" + spanLay + "\">" + upgrade + "...</span></td>";
            else retVal += "<tr>";
            retVal += "<td><a href=\"http://www.barnesandnoble.com/c/exampledev\" target=\"_blank\"><img src=\"/x99_fentetor_res/x99_fentetor_barnes_and_noble.png\" style=\"border-style: none\" alt=\"img\"" + addition + "></a></td>";
            if(full) retVal += "<td><span class=\"" + spanLay + "\"><span class=\"" + cssStyle + "\"><a href=\"http://www.barnesandnoble.com/c/exampledev\" target=\"_blank\">" + gS(R.string.barnes_and_noble, true, false) + "</a></span></span></td>";
        } else if(disChan == mContext.getResources().getInteger(R.integer._disAmazon)) {
            if(!full) retVal += "<tr><td><span class=\"" + spanLay + "\">" + upgrade + "...</span></td>";
            else retVal += "<tr>";
            // Amazon and Play links build the package name as "com.fentetor." + androidID. minID is
            // never used here, and barnesID is not used either, since Barnes and Noble gets a
            // fixed vendor page.
            retVal += "<td><a href=\"http://www.amazon.com/gp/mas/dl/android?p=com.fentetor." + androidID + "\" target=\"_blank\"><img src=\"/x99_fentetor_res/x99_fentetor_amazon_appstore.png\" style=\"border-style: none\" alt=\"img\"" + addition + "></a></td>";
            if(full) retVal += "<td><span class=\"" + spanLay + "\"><span class=\"" + cssStyle + "\"><a href=\"http://www.amazon.com/gp/mas/dl/android?p=com.fentetor." + androidID + "\" target=\"_blank\">" + gS(R.string.amazon_appstore, true, false) + "</a></span></span></td>";
        } else {
            if(!full) retVal += "<tr><td><span class=\"" + spanLay + "\">" + upgrade + "...</span></td>";
            else retVal += "<tr>";
            retVal += "<td><a href=\"http://play.google.com/store/apps/details?id=com.fentetor." + androidID + "\" target=\"_blank\"><img src=\"/x99_fentetor_res/x99_fentetor_google_play.png\" style=\"border-style: none\" alt=\"img\"" + addition + "></a></td>";
            if(full) retVal += "<td><span class=\"" + spanLay + "\"><span class=\"" + cssStyle + "\"><a href=\"http://play.google.com/store/apps/details?id=com.fentetor." + androidID + "\" target=\"_blank\">" + gS(R.string.android_market, true, false) + "</a></span></span></td>";
        }
        retVal += "</tr>";
        retVal += "</table>";
        return retVal;
    }
    //endregion General

    //region Styles / Scripts
    protected String getGradientStyle(String color) { return "background-color: " + color + "; background-image: url(/x99_fentetor_res/x99_fentetor_gradient.png); background-repeat: repeat-x; background-position:top;"; }

    /**
     * The quote character around href is chosen by the caller so that href can hold the other
     * kind of quote, for example inline JavaScript with single quotes inside double-quoted HTML.
     * href must not contain the chosen quote itself.
     */
    protected String getButton(String value, String href, String css, boolean doubleQuotes) {
        String quote = "'";
        if(doubleQuotes) quote = "\"";
        return "<a class=\"doob_button\" href=" + quote + href + quote + " style=\"" + css + "\">" + value + "</a>";
    }

    /**
     * Wide variant of getButton; the same quoting rule applies.
     */
    protected String getWideButton(String value, String href, String css, boolean doubleQuotes) {
        String quote = "'";
        if(doubleQuotes) quote = "\"";
        return "<a class=\"doob_button_wide\" href=" + quote + href + quote + " style=\"" + css + "\">" + value + "</a>";
    }

    /**
     * Spacer between the wide buttons of the actions panel.
     */
    protected String getLineDiv() { return "<div style=\"line-height: 6px\">&nbsp;</div>"; }

    protected String getHTMLTitle() { return "exampledev Web Server"; }

    /**
     * Style links for every page; the upload widget's sheet is added only for the uploader in use.
     */
    protected String getHTMLStyle() {
        String mufHTML = "";
        String swfUploadHeader = "";
        if(mMultiSelectUpload) {
            if(mUseMUF) {
                mufHTML = "<link rel=\"stylesheet\" type=\"text/css\" href=\"/x99_fentetor_res/x99_fentetor_muf_style.css\">\r\n";
            } else {
                swfUploadHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"/x99_fentetor_res/x99_fentetor_swfupload.css\">\r\n";
            }
        }
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"/x99_fentetor_res/x99_fentetor_common_css_v1.css\">\r\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/x99_fentetor_res/x99_fentetor_pretty_photo.css\" media=\"screen\">\r\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/x99_fentetor_res/x99_fentetor_pop.css\" media=\"screen\">\r\n" +
                mufHTML + swfUploadHeader + getHTMLStyleExtra();
    }

    protected String getHTMLStyleExtra() {
        return "\r\n";
    }

    /**
     * Scripts for every page in load order. jQuery loads before its plugins, and the uploader
     * scripts follow for whichever uploader is in use.
     */
    protected String getHTMLScript() {
        String mufHTML = "";
        String swfUploadHeader = "";
        if(mMultiSelectUpload) {
            if(mUseMUF) {
                mufHTML = "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_knob.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_ui_widget.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_iframe_transport.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_fileupload.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_muf_script.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n";
            } else {
                swfUploadHeader = "<script src=\"/x99_fentetor_res/x99_fentetor_swfupload.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_swfupload.swfobject.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_swfupload.queue.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_fileprogress.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_handlers.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                        "<script src=\"/x99_fentetor_res/x99_fentetor_onload.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n";
            }
        }
        return "<script src=\"/x99_fentetor_res/x99_fentetor_common_js_v1.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_latest.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_migrate.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_multifile.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_pretty_photo.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_pop.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_cookie.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_hotkeys.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                "<script src=\"/x99_fentetor_res/x99_fentetor_jquery_jstree.js\" type=\"text/javascript\" language=\"javascript\"></script>\r\n" +
                mufHTML + swfUploadHeader + getHTMLScriptExtra();
    }

    protected String getHTMLScriptExtra() {
        return "\r\n";
    }
    //endregion Styles / Scripts

    //region Common HTML
    protected String getHTMLBodyStart() {
        // Page body with the bundled background image tiled over a dark colour.
        return "<BODY bgcolor=\"#575757\" style=\"margin-left:0px; margin-top:0px; margin-right:0px; margin-bottom:0px; background-image: url(/x99_fentetor_res/x99_fentetor_background.png); background-repeat: repeat; background-position:top;\">\r\n";
    }

    protected String getHTMLBodyHelp() {
        return "\r\n";
    }

    protected String getHTMLBodyHeader(boolean ownList) {
        return "\r\n";
    }

    protected String getHTMLBodyFooter() {
        return "\r\n";
    }
    //endregion Common HTML

    //region Upload counter
    private void incFilesUploaded() {
        // Adds one to the stored count. At 50 or more a marker file is also written to external
        // storage, which getFilesUploaded treats as the limit reached even if the preference is
        // cleared.
        int curFilesUploaded = getFilesUploaded();
        curFilesUploaded++;
        SharedPreferences settings = mContext.getSharedPreferences(mPrefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(mContext.getResources().getString(R.string._filesUploaded), curFilesUploaded);
        editor.commit();
        if(curFilesUploaded >= 50) {
            try {
                // The name and location match the check in getFilesUploaded; false replaces any
                // earlier content.
                FileOutputStream fOut = new FileOutputStream(MemoryUtils.externalMemoryName() + "/.stpxio.os", false);
                fOut.write("1".getBytes());
                fOut.close();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * The marker file takes precedence over the stored count; without it the count comes from
     * preferences, with a resource default.
     */
    protected int getFilesUploaded() {
        int retVal;
        // a marker file on external storage means the limit has been reached
        File f = new File(MemoryUtils.externalMemoryName() + "/.stpxio.os");
        if(f.exists()) retVal = 50;
        else {
            SharedPreferences settings = mContext.getSharedPreferences(mPrefsName, 0);
            retVal = settings.getInt(mContext.getResources().getString(R.string._filesUploaded), mContext.getResources().getInteger(R.integer._filesUploadedDef));
        }
        return retVal;
    }
    //endregion Upload counter


    protected String getHTMLTemplate(boolean isLoggedIn) {
        // The page has one %s for the body, filled by sendHTMLContent and handleLoginRequest. No
        // other % may appear in the template text, or String.format would fail or misread it.
        final String templateVars = "%s";

        String pageTemplate = ""
            +"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\r\n"
            +"<HTML>\r\n"
            +"<HEAD>\r\n"
            +"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n"
            +"<TITLE>"+getHTMLTitle()+"</TITLE>\r\n"
            + getHTMLScript()
            + getHTMLStyle()
            +"</HEAD>\r\n"
            + getHTMLBodyStart()
            + getHTMLBodyHeader(isLoggedIn)
            + templateVars + "\r\n"
            + getHTMLBodyHelp();
            // Footer only when mShowFooter is set; the constructor sets it to true.
            if(mShowFooter) {
                pageTemplate += getHTMLBodyFooter();
            }
            // Inline script: photo viewer setup, help panel toggles, pop-up menus, and shift-click
            // to set a range of row checkboxes to the state of the last one clicked.
            pageTemplate += ""
            +"<script type=\"text/javascript\" charset=\"utf-8\">"
            +"  $(document).ready(function(){"
            +"    $(\"a[rel^='prettyPhoto']\").prettyPhoto({"
            +"        overlay_gallery: false,"
            +"        slideshow: 12000,"
            +"        theme: 'pp_default',"
            +"        social_tools: false"
            +"      });"
            +"  });"
            +"  $(document).ready(function(){"
            +"    $(\"#openHelp\").click(function () {"
            +"      $(\"#helpDiv\").slideToggle('fast');"
            +"      return false;"
            +"    });"
            +"    $(\"#closeHelp\").click(function () {"
            +"      $(\"#helpDiv\").slideToggle('fast');"
            +"      return false;"
            +"    });"
            +"  });"
            +"  $(document).ready(function(){"
            +"    $.pop();"
            +"  });"
            +"  var lastChecked = null;"
            +"  $(document).ready(function() {"
            +"    var $chkboxes = $(\".chkbox\");"
            +"    $chkboxes.click(function(event) {"
            +"      if(!lastChecked) {"
            +"        lastChecked = this;"
            +"        return;"
            +"      }"
            +"      if(event.shiftKey) {"
            +"        var start = $chkboxes.index(this);"
            +"        var end = $chkboxes.index(lastChecked);"
            +"        $chkboxes.slice(Math.min(start,end), Math.max(start,end)+ 1).attr('checked', lastChecked.checked);"
            +"      }"
            +"      lastChecked = this;"
            +"    });"
            +"  });"
            +"</script>"
            +"</BODY>\r\n"
            +"</HTML>\r\n"
        ;

        return pageTemplate;
    }

    /**
     * ObjectOutputStream that reports each write's byte count to a FileOutputStreamListener after
     * the bytes are written.
     */
    public class MonitoredObjectOutputStream extends ObjectOutputStream {
        private FileOutputStreamListener listener;

        public MonitoredObjectOutputStream(OutputStream os, FileOutputStreamListener l) throws IOException {
            super(os);
            listener = l;
        }

        public void write(byte[] b, int start, int length) throws IOException {
            super.write(b, start, length);
            // Reports the count passed to write, which the listener turns into a percentage.
            listener.update(length);
        }

        public void write(byte[] b) throws IOException {
            super.write(b);
            listener.update(b.length);
        }

        public void write(int b) throws IOException {
            super.write(b);
            listener.update(1L);
        }

        public  void close() throws IOException {
            super.close();
        }

        public  void flush() throws IOException {
            super.flush();
        }

    }

    /**
     * FileOutputStream that reports each write's size to a FileOutputStreamListener, which turns
     * it into upload progress; processFileUpload uses it before Lollipop.
     */
    public class MonitoredFileOutputStream extends FileOutputStream {
        private FileOutputStreamListener listener;

        public MonitoredFileOutputStream(File f, FileOutputStreamListener l) throws FileNotFoundException {
            super(f);
            listener = l;
        }

        /**
         * Reports only after the write returns, so a write that throws does not advance progress.
         */
        public void write(byte[] b, int start, int length) throws IOException {
            super.write(b, start, length);
            listener.update(length);
        }

        public void write(byte[] b) throws IOException {
            super.write(b);
            listener.update(b.length);
        }

        public void write(int b) throws IOException {
            super.write(b);
            listener.update(1L);
        }

        public  void close() throws IOException {
            super.close();
        }

        public  void flush() throws IOException {
            super.flush();
        }

    }

    /**
     * Running byte count and percentage for one upload request, published through mProgress to the
     * progress endpoint.
     */
    public class FileOutputStreamListener {
        private volatile int percentage = 0;
        private volatile long length = 0;
        private volatile long bytesWritten = 0;

        /**
         * l is the total request length; bytesAvail is the count already written by earlier parts.
         */
        public FileOutputStreamListener(long l, long bytesAvail) {
            length = l;
            bytesWritten = bytesAvail;
        }

        public void update(long writeLen) {
            bytesWritten += writeLen;
            // Example: 1,500,000 of 2,000,000 bytes gives 75. Only file data is counted while
            // length covers the whole body, so the value can end below 100.
            percentage = (int)(((float)bytesWritten/(float)length)*100.0f);
            // Published to the shared field read by sendXMLProgress.
            mProgress = percentage;
        }

        public long getPercentage() {
            return percentage;
        }

        public long getBytesWritten() {
            return bytesWritten;
        }
    }

    /**
     * Parses a query string into key and value pairs, splitting on & and then on the first =.
     * Tokens without = are dropped and values are kept as given. getValue returns the first pair
     * whose key matches ignoring case, or an empty string.
     */
    public class QueryManager {
        private String mQuery = "";
        private Vector<QueryKeyValuePair> mQueryParams = null;

        public QueryManager(String query) {
            mQuery = query;
            mQueryParams = new Vector<QueryKeyValuePair>();

            // get all vars
            StringTokenizer st = new StringTokenizer(query, "&", false);
            while(st.hasMoreTokens()) {
                String variable = st.nextToken();
                int eqPos = variable.indexOf("=");
                if(eqPos != -1) {
                    String key = variable.substring(0, eqPos);
                    // Example: a=1=2 gives key a and value 1=2.
                    String value = variable.substring(eqPos+1);
                    mQueryParams.add(new QueryKeyValuePair(key, value));
                }
            }
        }

        /**
         * true when at least one key=value pair was found; handleRequest reads the parameters only
         * then.
         */
        public boolean hasValues() {
            if(!mQueryParams.isEmpty()) {
                return true;
            }
            return false;
        }

        public String getQuery() {
            return mQuery;
        }

        /**
         * Example: for order=10&view=24, getValue("VIEW") returns 24 and getValue("page") returns
         * an empty string, which callers treat as not set.
         */
        public String getValue(String key) {
            String value = "";
            Iterator<QueryKeyValuePair> iter = mQueryParams.iterator();
            while(iter.hasNext()) {
                QueryKeyValuePair qp = iter.next();
                String qpKey = qp.getKey();

                if(qpKey.equalsIgnoreCase(key)) {
                    value = qp.getValue();
                    break;
                }
            }

            return value;
        }
    }

    /**
     * Key and value of one query parameter, fixed at construction.
     */
    public class QueryKeyValuePair {
        private String mKey = "";
        private String mValue = "";

        public QueryKeyValuePair(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }

}
