package com.fentetor.Web;

import android.content.Context;
import android.content.SharedPreferences;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Fentetor.R;
import java.io.File;
import java.io.FileOutputStream;
import org.apache.commons.lang.StringEscapeUtils;

public class WebServer extends Thread {
    protected Context mContext;

    protected String mPrefsName;
    protected boolean mUseMUF = true;
    protected boolean mMultiSelectUpload;
    protected String mHeaderColor;
    protected String mSubHeaderColor;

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
        // facebookLink is placed into the href attribute unescaped. A value containing a double
        // quote would end the attribute early.
        retval.append("<td style=\"vertical-align:middle; padding-left:8px; padding-right:8px;\"><a href=\"" + facebookLink + "\" target=\"_blank\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_mini_facebook.png\" alt=\"img\"></a></td>");
        retval.append("<td style=\"vertical-align:middle; padding-right:8px;\"><span class=\"doob_small_text_bold_white\">interact on <span class=\"doob_link\"><a href=\"" + facebookLink + "\" target=\"_blank\">Facebook</a></span></span></td>");
        retval.append("</tr></table>");

        return retval.toString();
    }

    //region Login
    protected String getLoginForm(String error) {
        // gS is called with the same flag pair as the other labels, so the prompt and button text
        // come out the same way.
        String action = "<span class=\"doob_small_text_bold_white\">" + gS(R.string.enter_password, true, false) + "</span><BR>";
        String inputs = "<form method=\"POST\" style=\"margin: 0px; padding: 0px;\" action=\"/x99_fentetor_login\" enctype=\"application/x-www-form-urlencoded\"/>" + "<input type=\"password\" name=\"password\"/>" + "<input type=\"submit\" class=\"doob_button\" value=\"" + gS(R.string.login, true, false) + "\"/></form>";
        return "<table border=\"0\" cellspacing=\"0\" cellpadding=\"16\" width=\"100%\"><tr><td style=\"vertical-align:top;\">" + action + inputs + error + "</td></tr></table><br>";
    }
    protected String getLoginFormWithError() {
        // The error fragment goes after the form inside the same cell. Passing an empty string
        // gives the plain login form.
        return getLoginForm("<BR><span class=\"doob_small_text_bold_red\">" + gS(R.string.password_incorect, true, false) + "</span><BR>\r\n");
    }
    /**
     * title, message and backMessage are inserted as raw HTML. Only curDir is HTML-escaped before
     * it is passed to getRedirectLocation.
     */
    protected String getHTMLMessage(String title, String message, String curDir, String persistantQuery, String backMessage) {
        // Both header tables declare width twice (700 and 100%). Browsers normally keep the first
        // occurrence of a duplicated attribute, so the tables render 700 wide.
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
        String retVal = "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\">";
        String spanLay = "doob_medium_text";
        // Both branches give spanLay the same class, so full never changes it.
        if(full) spanLay = "doob_medium_text";

        String addition = " width=\"24\" height=\"24\"";
        if(full) addition = "";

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
     * The quote character around href is chosen by the caller so that stuff can hold the other
     * kind of quote, for example inline JavaScript with single quotes inside double-quoted HTML.
     * stuff must not contain the chosen quote itself.
     */
    protected String getButton(String value, String stuff, String css, boolean doubleQuotes) {
        String type = "'";
        if(doubleQuotes) type = "\"";
        return "<a class=\"doob_button\" href=" + type + stuff + type + " style=\"" + css + "\">" + value + "</a>";
    }

    /**
     * Same quoting rule as getButton, only with the wide button class.
     */
    protected String getWideButton(String value, String stuff, String css, boolean doubleQuotes) {
        String type = "'";
        if(doubleQuotes) type = "\"";
        return "<a class=\"doob_button_wide\" href=" + type + stuff + type + " style=\"" + css + "\">" + value + "</a>";
    }

    protected String getLineDiv() { return "<div style=\"line-height: 6px\">&nbsp;</div>"; }

    protected String getHTMLTitle() { return "exampledev Web Server"; }

    /**
     * Upload styles are added only when multi-select upload is on, and mUseMUF picks exactly one
     * of the two uploaders, never both. Subclasses append through getHTMLStyleExtra, which goes
     * last.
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

    /**
     * Base hook that returns only a line break; subclasses override it to add their own stylesheet
     * links.
     */
    protected String getHTMLStyleExtra() {
        return "\r\n";
    }

    /**
     * The shared scripts come first and the uploader scripts after them, because the jQuery
     * plugins used by the MUF uploader depend on jquery_latest having loaded. Subclass additions
     * from getHTMLScriptExtra load last.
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

    /**
     * Base hook that returns only a line break; subclasses override it to add their own script
     * tags.
     */
    protected String getHTMLScriptExtra() {
        return "\r\n";
    }
    //endregion Styles / Scripts

    //region Common HTML
    protected String getHTMLBodyStart() {
        return "<BODY bgcolor=\"#575757\" style=\"margin-left:0px; margin-top:0px; margin-right:0px; margin-bottom:0px; background-image: url(/x99_fentetor_res/x99_fentetor_background.png); background-repeat: repeat; background-position:top;\">\r\n";
    }

    /**
     * The body help, header and footer hooks return only a line break by default, so a subclass
     * that does not override them adds no visible content.
     */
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
        // The increment starts from getFilesUploaded, not from the raw preference, so once the
        // marker file exists the stored value becomes 51 and stays at 51 on every later call,
        // because the read always returns 50.
        int curFilesUploaded = getFilesUploaded();
        curFilesUploaded++;
        SharedPreferences settings = mContext.getSharedPreferences(mPrefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(mContext.getResources().getString(R.string._filesUploaded), curFilesUploaded);
        editor.commit();
        // Once the count reaches 50, a one-byte marker file is written to external storage so the
        // limit survives clearing the preferences; getFilesUploaded then reports 50 whenever that
        // file exists. The file is overwritten (append false), so repeated writes at 51, 52 and so
        // on leave the same single byte.
        if(curFilesUploaded >= 50) {
            try {
                FileOutputStream fOut = new FileOutputStream(MemoryUtils.externalMemoryName() + "/.stpxio.os", false);
                fOut.write("1".getBytes());
                fOut.close();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    protected int getFilesUploaded() {
        int retVal;
        // a marker file on external storage means the limit has been reached
        File f = new File(MemoryUtils.externalMemoryName() + "/.stpxio.os");
        // The marker file wins over the stored preference whatever that preference holds, so the
        // result is capped at 50 from then on. With no marker, the preference default comes from
        // the _filesUploadedDef resource.
        if(f.exists()) retVal = 50;
        else {
            SharedPreferences settings = mContext.getSharedPreferences(mPrefsName, 0);
            retVal = settings.getInt(mContext.getResources().getString(R.string._filesUploaded), mContext.getResources().getInteger(R.integer._filesUploadedDef));
        }
        return retVal;
    }
    //endregion Upload counter
}
