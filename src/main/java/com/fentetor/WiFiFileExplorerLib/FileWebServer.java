/*
 * Serves the file browser over HTTP on top of WebServer, with its own session cookie name and home
 * directory, its title images, an upgrade notice page and file uploads. The constructor reads the
 * home directory from shared preferences. If that path is not an existing directory it falls back
 * to the external memory root and saves it, and in every case it strips one trailing slash. Each
 * request handler first lets the base class's handleGetRequest try the path and handles it here
 * only when that returns false. The remaining overrides supply the page title, a hidden help
 * panel, the header bar and an empty footer for the pages the base class builds.
 */
package com.fentetor.WiFiFileExplorerLib;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentetor.Common.MemoryUtils;
import com.fentetor.Web.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpServerConnection;

public class FileWebServer extends WebServer
{
	/**
	 * Stored in mCookie; used by the login handler and by the logout link's deleteCookie call in
	 * the header.
	 */
	private static final String R_COOKIE_ID = "x99_fentetor_cookie";
	/**
	 * Passed to handleGetFileManagementRequest; a GET whose path contains it gets the notice page
	 * built in handleGetRequest.
	 */
	private static final String R_PRO_VERSION = "x99_fentetor_pro_version.html";
	/**
	 * getTitle puts one of these two paths in the header image, and both request handlers serve
	 * them from drawable resources.
	 */
	private static final String R_TITLE = "/x99_fentetor_res/x99_fentetor_wifi_title.png";
	private static final String R_TITLE_PRO = "/x99_fentetor_res/x99_fentetor_wifi_pro_title.png";
	
	/**
	 * Returns the path for the header image: the pro title when Settings.isProProduct is true,
	 * otherwise the standard one.
	 */
	public static String getTitle(Context ctx)
	{
		if (Settings.isProProduct(ctx))
		{
			return(R_TITLE_PRO);
		}
		else
		{
			return(R_TITLE);
		}
	}
	
    public FileWebServer(Context context, String prefsName, String ip, int port, boolean ssl) throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException, UnrecoverableKeyException, KeyManagementException
    {
        super(context, prefsName, ip, port, ssl);
        
        // Override core values
        mCookie = R_COOKIE_ID;
 
        // Mode 0 opens the named preferences as private to the app.
        SharedPreferences settings = mContext.getSharedPreferences(prefsName, 0);
        // With no stored value the external memory root is the default.
        mHomeDir = settings.getString(mContext.getResources().getString(R.string._homeDirKey), MemoryUtils.externalMemoryName());

        // Clean home directory
        mHomeDir = mHomeDir.trim();
        
        File home = new File(mHomeDir);
        
        // A stored path that is missing or is a plain file is replaced by the external memory root
        // and written back, so the next start reads a valid directory.
        if (!home.exists() || !home.isDirectory())
        {
        	mHomeDir = MemoryUtils.externalMemoryName();
        	
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString(mContext.getResources().getString(R.string._homeDirKey), mHomeDir);
    		editor.commit();
        }
        
        // Removes one trailing slash but keeps a bare root: "/sdcard/" becomes "/sdcard", while
        // "/" has length 1 and stays.
        if (mHomeDir.length() > 1 && mHomeDir.lastIndexOf("/") == mHomeDir.length() - 1)
        {
        	mHomeDir = mHomeDir.substring(0, mHomeDir.lastIndexOf("/"));
        }
        
        // Called last, once mHomeDir has its final value.
        locateDCIMCameraDirectory();
    }

	@Override
	protected void handleNotLoggedInRequest(DefaultHttpServerConnection serverConnection, String path, String curDir, String persistantQuery, HttpRequest request, RequestLine requestLine, boolean loggedIn) throws IOException, HttpException
    {
		// Called without a query manager; for a client that is not logged in, only paths the base
		// method accepts, the login path and the title images get their own reply.
		if (!handleGetRequest(serverConnection, path, null))
		{
			if (path.contains("x99_fentetor_login"))
			{
				// Login requests use this server's cookie name and page title.
				handleLoginRequest(serverConnection, request, requestLine, R_COOKIE_ID, gS(R.string.title, true, false), loggedIn);
			}
		    else if (path.contains(R_TITLE))
		    {
				sendResourceContent(serverConnection, R.drawable.title_white, "image/png", true);
	        }
		    else if (path.contains(R_TITLE_PRO))
		    {
				sendResourceContent(serverConnection, R.drawable.title_pro_white, "image/png", true);
	        }
			else
			{
				// Every other path falls through to the login form with an empty message.
				sendHTMLContent(serverConnection, getLoginForm(""), loggedIn);
			}
		}
    }

	@Override
	protected void handleGetRequest(DefaultHttpServerConnection serverConnection, String path, String action, QueryManager queryManager, String curDir, String persistantQuery, boolean loggedIn, boolean showTreeview) throws IOException, HttpException, UnsupportedEncodingException
    {
        if (!handleGetRequest(serverConnection, path, queryManager))
        {
        	if (path.contains(R_TITLE))
        	{
        		sendResourceContent(serverConnection, R.drawable.title_white, "image/png", true);
        	}
        	else if (path.contains(R_TITLE_PRO))
		    {
				sendResourceContent(serverConnection, R.drawable.title_pro_white, "image/png", true);
	        }
		    else if (path.contains(R_PRO_VERSION))
		    {
		    	// The converted current directory becomes the target of the notice page's back
		    	// link.
		    	String s = extractCurDir(curDir);
		    	
		    	// Builds the upgrade links for the configured distribution channel in the
		    	// "doob_link_upgrade" style.
		    	String disChannels = getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel),
	    				"doob_link_upgrade", gS(R.string.upgrade, true, false),
	    				gS(R.string._appLink, true, false), 
	    				gS(R.string._welneRelLink, true, false), 
	    				gS(R.string._appWorldLink, true, false),
	    				gS(R.string._barnesAndNobleLink, true, false), true);
		    	
		    	// The footer is switched off only while this notice is built and sent, then
		    	// switched back on for later pages.
		    	mShowFooter = false;
		    	
		    	String message;
		    	
		    	message = 	gS(R.string.feature_not_available_text_1, true, false) + 
		    				"<BR><BR>" +
		    				disChannels +
		    				"<BR>" +
		    				gS(R.string.feature_not_available_text_2, true, false);
	
		    	// From 50 uploaded files upward the notice is prefixed with the limit message,
		    	// with 50 formatted into its placeholder.
		    	if (this.getFilesUploaded() >= 50)
		    	{
		    		String t = gS(R.string.feature_not_available_limit_reached, true, false);
		    		t = String.format(t, 50);
		    		message = t + "<BR><BR>" + message;
		    	}
		    	
		    	sendHTMLContent(serverConnection, getHTMLMessage(	gS(R.string.feature_not_available, true, false), 
		    			message, s, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
		    	mShowFooter = true;
		    }
			else
			{
		    	// Every other GET goes to the base file manager, along with the pro flag and the
		    	// notice path R_PRO_VERSION.
		    	handleGetFileManagementRequest(serverConnection, path, action, queryManager, curDir, persistantQuery, Settings.isProProduct(mContext), R_PRO_VERSION, true, gS(R.string.parent_driectory, true, false), false, loggedIn, mContext.getResources().getInteger(R.integer._disChannel), showTreeview);
			}
        }
    }

	@Override
	protected void handlePostRequest(DefaultHttpServerConnection serverConnection, Socket socket, HttpRequest request, String path, String action, String curDir, String persistantQuery, boolean loggedIn) throws IOException, HttpException, UnsupportedEncodingException
    {
        try
        {
        	// A true result redirects the browser back to the current directory with its
        	// persistent query; false answers with an empty OK.
        	if (processFileUpload(path, action, request, serverConnection, Settings.isProProduct(mContext)))
	        {
	        	sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	        }
	        else
	        {
	        	sendOKNoContent(serverConnection);
	        }
        }
        catch (Exception e)
        {
        	// Any exception from the upload or the reply produces an error page that shows the
        	// exception text and links back to curDir.
        	sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), 
        			gS(R.string.could_not_upload_file, true, false) + "<BR>" + e.toString(), 
        			curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
        }
    }
    
    // ************************************************
    // Overrides
    // ************************************************

	@Override
	protected String getHTMLTitle()
    {
    	return gS(R.string.title, true, false);
    }

    @Override
	protected String getHTMLBodyHelp()
	{
		// The panel starts hidden; its closeHelp link pairs with the openHelp icon that
		// getHTMLBodyHeader places in the header.
		return
			"<div id=\"helpDiv\" class=\"footer row\" style=\"display:none;z-index: 5000;background-image: url(/x99_fentetor_res/x99_fentetor_background.png); background-repeat: repeat; background-position:top;\">" +
			"<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%%\">" + 
		    "<tr>" +
		    "<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
		    "<a href=\"#\" id=\"closeHelp\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_close.png\" alt=\"img\" title=\"\"></a>" +
		    "</td>" + 
			"</tr>" +
			"<tr>" +
		    "<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
		    "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2015/06/sd-card-write-access-returns-to-wifi.html\" target=\"_blank\">SD Card Write Access Returns to WiFi File Explorer</a></span></span>" +
		    "</td>" + 
			"</tr>" +
			"<tr>" +
		    "<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
		    "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2012/04/wifi-file-explorer-for-beginners.html\" target=\"_blank\">WiFi File Explorer for Beginners</a></span></span>" +
		    "</td>" + 
			"</tr>" +
			"<tr>" +
		    "<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
		    "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/11/managing-your-media-with-wifi-file.html\" target=\"_blank\">Managing Your Media With WiFi File Explorer</a></span></span>" +
		    "</td>" + 
			"</tr>" +
			"<tr>" +
		    "<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
		    "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/11/moving-filesdirectories-in-wifi-file.html\" target=\"_blank\">Moving Files/Directories in WiFi File Explorer</a></span></span>" +
		    "</td>" + 
			"</tr>" +
			"<tr>" +
			"<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
	        "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/07/wifi-file-explorer-batch-transfers_06.html\" target=\"_blank\">WiFi File Explorer: Batch Transfers, Multiple File Uploads/Downloads, Bulk Moving Files Around ... Or Whatever You Want To Call It.</a></span></span>" +
	        "</td>" +
			"</tr>" +
			"<tr>" +
			"<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
	        "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/07/port-forwarding.html\" target=\"_blank\">Port Forwarding</a></span></span>" +
	        "</td>" +
			"</tr>" +
			"<tr>" +
			"<td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\">" +
	        "<span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/06/accessing-internal-memory-and-external.html\" target=\"_blank\">Accessing Internal Memory and the External Memory (SD Card) in WiFi File Explorer</a></span></span>" +
	        "</td>" +
			"</tr>" +
			"</table>" +
			"</div>" +
			"\r\n";
	}
    
    @Override
	protected String getHTMLBodyHeader(boolean loggedIn)
    {
    	String logout;
    	
		logout = "&nbsp;";
    	// The logout link appears only when logged in and a password is required; otherwise the
    	// cell holds a non-breaking space.
    	if (loggedIn && mRequirePassword)
    	{
    		logout = 
    			"<span class=\"doob_small_text\"><span class=\"doob_link\"><a href='javascript:deleteCookie(\"" + mCookie + "\")'>" + 
    			gS(R.string.logout, true, false) + 
    			"</a></span></span>";
    	}
		
		String upgrade = "";
    	// The upgrade cell is shown when this is not the pro product, or when the distribution
    	// channel equals the trial channel.
    	if (!Settings.isProProduct(mContext) || mContext.getResources().getInteger(R.integer._disChannel) == mContext.getResources().getInteger(R.integer._disTrial))
    	{
    		upgrade = "<td width=\"100%%\" align=\"right\" style=\"padding-right:14px;\">" + 
    				getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel),
    				"doob_link", gS(R.string.upgrade, true, false),
    				gS(R.string._appLink, true, false), 
    				gS(R.string._welneRelLink, true, false), 
    				gS(R.string._appWorldLink, true, false),
    				gS(R.string._barnesAndNobleLink, true, false), false) + "</td>";
    	}
    	
    	// Header row: the title image linking to "/", the optional upgrade cell, the logout cell
    	// and the help icon, then a shadow strip below the table.
    	return
    		"<table bgcolor=\"#575757\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%%\">" +
    		"<tr>" +
    		"<td style=\"padding-left:8px; padding-top:6px; padding-bottom:6px;\">" +
            "<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"" + getTitle(mContext) + "\" alt=\"img\"></a>" +
            "</td>" +
    		upgrade +
            "<td align=\"right\" style=\"padding-right:14px;\">" + logout + "</td>" +
    		"<td align=\"right\" style=\"padding-right:16px;\"><a href=\"#\" id=\"openHelp\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_help.png\" alt=\"img\" title=\"" + gS(R.string.help, true, false) + "\"></a></td>" +
    		"</tr>" +
    		"</table>" +
    		"<img width=\"100%%\" height=\"12\" style=\"vertical-align:top;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_shadow.png\" alt=\"img\">" +
    		"\r\n";
    }
    
    @Override
	protected String getHTMLBodyFooter()
    {
    	// Returning an empty string leaves the pages without a footer body.
    	return("");
    }
}
