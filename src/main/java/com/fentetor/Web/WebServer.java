package com.fentetor.Web;
import android.util.Log;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Thread subclass that holds the path, query and template constants shared by the web server.
 * Those values are part of the URLs and markup the browser side uses, so changing one here means
 * changing its counterpart too.
 */
public class WebServer extends Thread {

  public static final String R_JQUERY_JS = "/x99_fentetor_res/x99_fentetor_jquery_latest.js";
  public static final String R_STYLE_CSS = "/x99_fentetor_res/themes/default/style.css";
  public static final String R_BACKGROUND = "/x99_fentetor_res/x99_fentetor_background.png";
  public static final String R_DETAILS = "/x99_fentetor_res/x99_fentetor_details.png";
  public static final String R_COMMON_JS = "/x99_fentetor_res/x99_fentetor_common_js_v1.js";
  public static final String R_FILE_PROGRESS_JS = "/x99_fentetor_res/x99_fentetor_fileprogress.js";
  public static final String R_JQUERY_MIGRATE_JS = "/x99_fentetor_res/x99_fentetor_jquery_migrate.js";
  public static final String R_ONLOAD_JS = "/x99_fentetor_res/x99_fentetor_onload.js";
  /**
   * Unlike most entries, this name has no leading slash and no resource directory.
   */
  public static final String R_FAVICON = "favicon.ico";
  public static final String R_COMMON_CSS = "/x99_fentetor_res/x99_fentetor_common_css_v1.css";
  public static final String R_POP_CSS = "/x99_fentetor_res/x99_fentetor_pop.css";
  public static final String R_POP_JS = "/x99_fentetor_res/x99_fentetor_jquery_pop.js";
  /**
   * Shared prefix of most resource paths. It keeps the trailing slash, so a file name appended
   * directly yields a valid path.
   */
  public static final String R_DOOB_RES = "/x99_fentetor_res/";
  public static final String R_GET_NODE = "/x99_fentetor_res/x99_fentetor_get_node.html";
  public static final String R_GET_NODE_NO_FILES = "/x99_fentetor_res/x99_fentetor_get_node_no_files.html";

  public static final String R_D1 = "/x99_fentetor_res/themes/default/d1.png";
  public static final String R_D2 = "/x99_fentetor_res/themes/default/d2.gif";
  public static final String R_THROBBER = "/x99_fentetor_res/themes/default/throbber.gif";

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
  public static final String R_THUMBNAILS = "/x99_fentetor_res/x99_fentetor_thumbnails.png";

  public static final String R_ASC = "/x99_fentetor_res/x99_fentetor_asc.png";
  public static final String R_DESC = "/x99_fentetor_res/x99_fentetor_desc.png";
  public static final String R_MULTIFILE_JS = "/x99_fentetor_res/x99_fentetor_jquery_multifile.js";
  public static final String R_JQUERY_HOTKEYS_JS = "/x99_fentetor_res/x99_fentetor_jquery_hotkeys.js";

  public static final String R_CLOSE = "/x99_fentetor_res/x99_fentetor_close.png";
  public static final String R_COLLAPSE = "/x99_fentetor_res/x99_fentetor_collapse.png";
  public static final String R_EXPAND = "/x99_fentetor_res/x99_fentetor_expand.png";

  /**
   * These three names likewise have no leading slash, and R_LOGIN has no extension.
   */
  public static final String R_BATT_REMAINING = "x99_fentetor_batt_remaining.xml";
  public static final String R_WIFI_SIGNAL_STRENGTH = "x99_fentetor_wifi_signal_strength.xml";
  public static final String R_LOGIN = "x99_fentetor_login";

  public static final String R_PRETTY_PHOTO_JS = "/x99_fentetor_res/x99_fentetor_jquery_pretty_photo.js";
  public static final String R_PRETTY_PHOTO_CSS = "/x99_fentetor_res/x99_fentetor_pretty_photo.css";

  public static final String R_MUF_ICONS = "/x99_fentetor_res/x99_fentetor_muf_icons.png";
  public static final String R_MUF_BORDER = "/x99_fentetor_res/x99_fentetor_muf_border_image.png";
  public static final String R_MUF_CSS = "/x99_fentetor_res/x99_fentetor_muf_style.css";
  public static final String R_MUF_UI_WIDGET_JS = "/x99_fentetor_res/x99_fentetor_jquery_ui_widget.js";
  public static final String R_MUF_IFRAME_JS = "/x99_fentetor_res/x99_fentetor_jquery_iframe_transport.js";
  public static final String R_MUF_FILEUPLOAD_JS = "/x99_fentetor_res/x99_fentetor_jquery_fileupload.js";
  public static final String R_MUF_KNOB_JS = "/x99_fentetor_res/x99_fentetor_jquery_knob.js";
  public static final String R_MUF_SCRIPT_JS = "/x99_fentetor_res/x99_fentetor_muf_script.js";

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
  public static final String R_SWFUPLOAD_SWF = "/x99_fentetor_res/x99_fentetor_swfupload.swf";
  public static final String R_SWFUPLOAD_CSS = "/x99_fentetor_res/x99_fentetor_swfupload.css";
  public static final String R_SWFUPLOAD_JS = "/x99_fentetor_res/x99_fentetor_swfupload.js";
  public static final String R_SWFUPLOAD_QUEUE_JS = "/x99_fentetor_res/x99_fentetor_swfupload.queue.js";
  public static final String R_SWFUPLOAD_OBJECT_JS = "/x99_fentetor_res/x99_fentetor_swfupload.swfobject.js";

  /**
   * Each code is a distinct string value. They are compared as text, so two constants sharing a
   * value would make one action indistinguishable from another. Check for clashes before adding a
   * code.
   */
  public static final String Q_SIZE = "26";
  public static final String Q_WALLPAPER = "39";
  public static final String Q_RINGTONE = "32";
  public static final String Q_MUSIC = "30";
  public static final String Q_VIDEO = "29";
  public static final String Q_PICTURE = "28";
  public static final String Q_EXPLORE = "27";
  public static final String Q_DETAILS = "23";
  public static final String Q_THUMBS = "24";
  public static final String Q_THUMBNAIL = "25";
  /**
   * Parameter names like this one are plain words, while their values are the numeric strings in
   * this block.
   */
  public static final String Q_ACTION = "action";
  public static final String Q_DELETE = "1";
  public static final String Q_COPY = "2";
  public static final String Q_ZIP = "3";
  public static final String Q_UNZIP = "4";
  public static final String Q_ZIP_DOWNLOAD = "5";
  public static final String Q_OVERWRITE = "6";
  public static final String Q_LAST_MOD_DESC = "7";
  public static final String Q_LAST_MOD_ASC = "8";
  public static final String Q_NAME = "name";
  public static final String Q_ORDER = "order";
  public static final String Q_VIEW = "view";
  public static final String Q_SIZE_ASC = "12";
  public static final String Q_SIZE_DESC = "11";
  public static final String Q_NAME_ASC = "10";
  public static final String Q_NAME_DESC = "9";
  public static final String Q_MULTI_DOWNLOAD = "18";
  public static final String Q_TREE = "41";
  public static final String Q_SEARCHING = "31";
  public static final String Q_SEARCH = "search";
  public static final String Q_DELETE_AFTER = "19";
  public static final String Q_NEW_FOLDER = "17";
  public static final String Q_RENAME = "21";
  public static final String Q_INSTALL = "22";
  public static final String Q_MULTI_ZIP = "14";
  public static final String Q_MULTI_DELETE = "13";
  public static final String Q_NODE_PATH = "nodepath";
  public static final String Q_DIR_PATH = "dirpath";
  public static final String Q_TYPE_ASC = "16";
  public static final String Q_TYPE_DESC = "15";
  public static final String Q_HIDE_MEDIA = "36";
  public static final String Q_GALLERY = "33";
  public static final String Q_ICON_THUMBNAIL = "40";
  public static final String Q_MULTI_MOVE = "43";
  public static final String Q_GRID = "38";
  public static final String Q_MULTI_COPY = "35";
  public static final String Q_MOVE = "42";
  public static final String Q_UNHIDE_MEDIA = "37";
  public static final String Q_STREAM_MEDIA = "20";
  public static final String Q_MODE = "mode";
  public static final String Q_PAGE = "page";
  public static final String Q_MULTI_UNZIP = "34";
  /**
   * This is the only letter value among the codes, so a numeric parse of it would fail.
   */
  public static final String Q_FIRST = "A";

  /**
   * Node type names. They are lowercase words rather than codes, so their exact spelling matters
   * wherever they are matched as text.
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
   * Literal HTML attribute values, kept as strings so they can be concatenated straight into
   * markup.
   */
  public static final String S_HEADER_COLOR = "#FFA81E";
  public static final String S_CELLPADDING = "3";
  public static final String S_CELLSPACING = "2";
  public static final String S_SUB_HEADER_COLOR = "#B2B2B2";

  public static final String S_HEADER_HEIGHT = "30";

  /**
   * %d needs an integral argument. Passing a String or a float to String.format throws
   * IllegalFormatConversionException.
   */
  public static final String XML_PROGRESS_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<PROGRESS>%d</PROGRESS>" +
          "</DOCUMENT>";

  /**
   * %s accepts any object and writes "null" for null. The value is inserted as is, so a value
   * containing markup characters would change the XML structure.
   */
  public static final String XML_RESCAN_MEDIA_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<STATUS>%s</STATUS>" +
          "</DOCUMENT>";

  /**
   * The declared encoding is ISO-8859-1, so the bytes sent must use that charset for the
   * declaration to hold.
   */
  public static final String XML_BATT_REMAINING_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<BATTREMAINING>%s</BATTREMAINING>" +
          "</DOCUMENT>";

  /**
   * The element name is spelled WIFISIGNALSTRENTH. Any client parsing this document has to use the
   * same spelling, so leave the tag alone unless the client changes with it.
   */
  public static final String XML_WIFI_SIGNAL_STRENTH_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<WIFISIGNALSTRENTH>%s</WIFISIGNALSTRENTH>" +
          "</DOCUMENT>";

  /**
   * Same single-value document shape as the other templates: one child inside DOCUMENT, filled by
   * one format argument.
   */
  public static final String XML_DIRECTORY_SIZE_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
          + "<DOCUMENT>" + "<SIZE>%s</SIZE>" +
          "</DOCUMENT>";

  /**
   * Thumbnail, icon and app-icon sizes are kept separately, each with its own quality value on the
   * same 0 to 100 scale.
   */
  public static final int THUMBNAIL_WIDTH = 180;
  public static final int THUMBNAIL_HEIGHT = 120;
  public static final int THUMBNAIL_QUALITY = 80;
  public static final int ICON_WIDTH = 20;
  public static final int ICON_HEIGHT = 20;
  public static final int ICON_QUALITY = 100;
  public static final int APP_THUMBNAIL_WIDTH = 72;
  public static final int APP_THUMBNAIL_HEIGHT = 72;
  public static final int APP_THUMBNAIL_QUALITY = 100;

  /**
   * These are declared as float so that a division by them keeps the fraction instead of
   * truncating. For example, 250 entries / 100 gives 2.5 rather than 2.
   */
  public static final float DETAILS_PER_PAGE = 100;
  /**
   * Upper bound on entries per page, alongside the default of 100 above.
   */
  public static final float MAX_DETAILS_PER_PAGE = 250;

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
  public static final String R_CAMERA = "/x99_fentetor_res/x99_fentetor_camera.png";

  /**
   * Defaults to true. Subclasses may change it since it is protected.
   */
  protected boolean mUseMUF = true;

  /**
   * The count limit and the file name below are separate constants, so changing one does not
   * change the other.
   */
  public static final int FREE_UPLOADS_LIMIT = 50;
  public static final String FREE_UPLOADS_LIMIT_FILE = ".stpxio.os";

  /**
   * Despite its name, this manager accepts nothing on its own. Every check is passed to the
   * platform's default X509 trust manager, so a chain passes only when the system trust store
   * would accept it. A CertificateException raised there reaches the TLS layer and ends the
   * handshake.
   */
  private static TrustManager[] trustAllManager = new TrustManager[]{
      new X509TrustManager() {

        // If no default manager can be built, this returns an empty issuer list rather than
        // throwing, because this method cannot declare a checked exception.
        public X509Certificate[] getAcceptedIssuers() {
          Log.i("fentetor", "getAcceptedIssuers");
          try {
            return defaultTrustManager().getAcceptedIssuers();
          } catch (CertificateException e) {
            return new X509Certificate[0];
          }
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
          // Reading certs.length fails with a NullPointerException on a null chain before any
          // delegation happens. An empty chain logs nothing and is left to the default manager to
          // judge.
          Log.i("fentetor", "checkClientTrusted" + certs.length + " authtype" + authType);
          // Every certificate in the chain is logged in full, one line each, before validation, so
          // a long chain produces that many log lines per handshake.
          for (int i = 0; i < certs.length; i++)
            Log.i("fentetor", "Certificate [" + i + "] =>" + certs[i].toString());
          // The result depends only on the default manager. No exception here means the client
          // chain was accepted.
          defaultTrustManager().checkClientTrusted(certs, authType);
        }

        // Only the chain size is logged for server checks, unlike client checks, which log every
        // certificate.
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
          Log.i("fentetor", "checkServerTrusted certs count" + certs.length);
          // Failures propagate unchanged, so an untrusted server chain aborts the connection.
          defaultTrustManager().checkServerTrusted(certs, authType);
        }
      }
  };

  /**
   * A new TrustManagerFactory is created on each call, so every check reflects the system trust
   * store as it is at that moment. Nothing is cached between handshakes.
   */
  private static X509TrustManager defaultTrustManager() throws CertificateException {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Passing a null KeyStore makes the factory load the platform's default trusted certificates
      // instead of a custom store.
      tmf.init((KeyStore) null);
      // The first X509TrustManager found is used. Any other kind of manager the factory returns is
      // skipped.
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    // This is reached only when the factory returns no X509 manager. Throwing makes the check
    // reject rather than accept.
    throw new CertificateException("No default X509TrustManager available");
  }

  /**
   * Held as a String so it can be inserted into XML_BATT_REMAINING_TEMPLATE with %s without
   * conversion.
   */
  protected String mBattRemaining;

  /**
   * Protected and not volatile. A change made by another thread is not guaranteed to be seen by
   * this thread.
   */
  protected boolean mServing;

}
