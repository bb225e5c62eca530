/*
 * Serves the device's external storage folder over HTTP as a browser-based file manager. The
 * constructor binds the listening socket. The run loop accepts connections and hands each one to
 * handleRequest on its own thread. handleRequest splits the request URI into a relative path, a
 * query code and a raw current-directory string, and maps the path under
 * MemoryStatus.externalMemoryName(). It answers 404 for any ".." segment, then sends GET to
 * handleGetRequest (listing, download, action codes, bundled image, notice page) and POST to the
 * upload path. Replies are HTML wrapped in HTML_TEMPLATE, raw file streams, 404s, or 301 redirects
 * to absolute URLs built from mIP and mPort.
 */
package com.fentetor.WiFiFileExplorer;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;

/**
 * Its run method is the accept loop, so an instance is started once after construction and stopped
 * with processExit.
 */
public class WebServer extends Thread 
{
	/**
	 * Used only to open the bundled title image.
	 */
	private Context mContext;
	/**
	 * Together with mPort this builds absolute URLs for redirects, Back links and the upload form
	 * action. Binding does not use it: new ServerSocket(port) listens on every local address.
	 */
	private String mIP;
	private int mPort;
	private ServerSocket mServerSocket;
	/**
	 * Volatile so the false written by processExit on another thread is seen by the loop in run.
	 */
	private volatile boolean mServing;
	
	// resources
	private static final String R_TITLE = "x99_fentetor_title.png";
	/**
	 * Both resource names are matched with contains() in handleGetRequest, so they are recognised
	 * under any directory prefix.
	 */
	private static final String R_PRO_VERSION = "x99_fentetor_pro_version.html";
	
	// html items
	private static final String HTML_TEMPLATE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\r\n"
			+ "<HTML><HEAD>\r\n"
			+ "<TITLE>fentetor WiFi File Explorer</TITLE>\r\n"
			+ "<script>\r\n"
			+ "function confirmDelete(delUrl) {\r\n"
			+ "  if (confirm(\"Are you sure you want to delete? This cannot be undone!\")) {\r\n"
			+ "    document.location = delUrl;\r\n"
			+ "  }\r\n"
			+ "}\r\n"
			+ "function confirmUnzip(delUrl) {\r\n"
			+ "  if (confirm(\"Unzipped files will overwrite existing files with same name. Do you want to continue?\")) {\r\n"
			+ "    document.location = delUrl;\r\n"
			+ "  }\r\n"
			+ "}\r\n"
			+ "</script>\r\n"
			+ "<script language=\"javascript\">\r\n"
			+ "var progressEnd = 16; // set to number of progress <span>'s.\r\n"
			+ "var progressColor = '575757'; // set to progress bar color\r\n"
			+ "var progressInterval = 1000; // set to time between updates (milli-seconds)\r\n"
			+ "var progressAt = progressEnd;\r\n"
			+ "var progressTimer;\r\n"
			+ "function progress_clear() {\r\n"
			+ "for (var i = 1; i <= progressEnd; i++) document.getElementById('progress'+i).style.backgroundColor = 'transparent';\r\n"
			+ "progressAt = 0;\r\n"
			+ "}\r\n"
			+ "function progress_update() {\r\n"
			+ "document.getElementById('showbar').style.visibility = 'visible';\r\n"
			+ "progressAt++;\r\n"
			+ "if (progressAt > progressEnd) progress_clear();\r\n"
			+ "else document.getElementById('progress'+progressAt).style.backgroundColor = progressColor;\r\n"
			+ "progressTimer = setTimeout('progress_update()',progressInterval);\r\n"
			+ "}\r\n"
			+ "function progress_stop() {\r\n"
			+ "clearTimeout(progressTimer);\r\n"
			+ "progress_clear();\r\n"
			+ "document.getElementById('showbar').style.visibility = 'hidden';\r\n"
			+ "}\r\n"
			+ "//progress_update(); // start progress bar\r\n"
			+ "</script>\r\n"
			+ "<STYLE type=\"text/css\">\r\n"
			+ "#doob_small_text {font-size: 10pt; font-family: arial,helvetica}\r\n"
			+ "#doob_small_text_bold {font-weight: bold; font-size: 10pt; font-family: arial,helvetica}\r\n"
			+ "#doob_medium_text {color: white; font-size: 14pt; font-family: arial,helvetica}\r\n"
			+ "#doob_large_text {font-weight: bold; font-size: 18pt; font-family: arial,helvetica}\r\n"
			+ "</STYLE>\r\n"
			+ "<META content=\"text/html; charset=iso-8859-1\" http-equiv=Content-Type>\r\n"
			+ "</HEAD><BODY bgcolor=\"575757\">\r\n"
			+ "<img src=\"" + R_TITLE + "\" /><br>"
			+ "%s\r\n</BODY></HTML>\r\n";
	private static final String S_TITLE = "fentetor WiFi File Explorer";
	
	// query possibilities
	private static final String Q_DELETE = "1";
	/**
	 * Codes are appended after "?" by the listing's links and compared with equalsIgnoreCase
	 * against the whole query. So "?1" deletes, while "?1&x" matches no code and falls through to
	 * the plain listing or download.
	 */
	private static final String Q_COPY = "2";
	private static final String Q_ZIP = "3";
	private static final String Q_UNZIP = "4";
	private static final String Q_ZIP_DOWNLOAD = "5";
	
	
	/**
	 * The port is bound here, so construction throws IOException if it cannot be taken, and the
	 * object owns the port even before start().
	 */
	public WebServer(Context context, String ip, int port) throws IOException 
	{
		mContext = context;
		mIP = ip;
		mPort = port;
		mServerSocket = new ServerSocket(mPort);
	    mServerSocket.setReuseAddress(true);
	    mServing = true;
	}
	
	
	public void run()
	{
		while (mServing)
		{
	      try 
	      {
	        // Blocks until a client connects. When processExit closes the socket, accept throws,
	        // the catch logs it, and the loop test then reads the false flag and ends.
	        final Socket socket = mServerSocket.accept();
	        // One thread per connection keeps a long download from stopping new connections from
	        // being accepted.
	        Thread t = new Thread() 
	        { 
	          public void run() 
	          {
	            handleRequest(socket);
	          } 
	        };
	        t.start();
	      } 
	      catch (IOException e) 
	      {
	        e.printStackTrace();
	      }
		}
	}
	
	
	/**
	 * The flag is cleared before closing so that the accept woken by the close sees false and the
	 * loop stops instead of retrying on a closed socket.
	 */
	public void processExit()
	{
	  mServing = false;
	  try { mServerSocket.close(); } catch (Exception eClose) { }
	}
	
	
	/**
	 * Trace: "/DCIM/a%20b+c.jpg?1" loses its leading slash and splits into query "1" and path
	 * "DCIM/a%20b+c.jpg". curDir keeps "DCIM/a b+c.jpg" with only %20 decoded. The full path
	 * becomes root + "/DCIM/a b+c.jpg", because "+" is turned into %2B first so URLDecoder does
	 * not make it a space.
	 */
	public void handleRequest(Socket socket) 
	{
	    try 
	    {
	      DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
	      serverConnection.bind(socket, new BasicHttpParams());
	      HttpRequest request = serverConnection.receiveRequestHeader();
	      RequestLine requestLine = request.getRequestLine();
	      String path = requestLine.getUri();
	      String query = "";
	      // Strips one leading slash, so the root "/" becomes "" and maps to the storage folder
	      // itself.
	      if (path.substring(0,1).equals("/"))
	      {
	    	  path = path.substring(1);
	      }
	      // Everything after the first "?" is the query; "x/y?5" gives path "x/y" and query "5".
	      int qu = path.indexOf("?");
	      if (qu != -1)
	      {
	    	  query = path.substring(qu+1);
	    	  path = path.substring(0,qu);
	      }
	      // replace encoded spaces.
	      path = path.replace("%20", " ");
	      // temporarily store current directory
	      String curDir = path;
	      // the file's path with the browser's percent-escapes decoded (a plus stays a plus)
	      path = MemoryStatus.externalMemoryName() + "/" + URLDecoder.decode(path.replace("+", "%2B"), "utf8");
	      // what request method was called?
	      if (leavesBaseFolder(path))
	      {
	    	  // The check runs on the decoded path, so "a/../b" and "a/%2E%2E/b" both get a 404
	    	  // before any method dispatch.
	    	  sendNotFound(serverConnection);
	      }
	      else if (requestLine.getMethod().equals("GET")) 
	      {
	    	  handleGetRequest(serverConnection, path, query, curDir);
	      }
	      else if (requestLine.getMethod().equals("POST")) 
	      {
	    	  // The decoded path names the target directory, and curDir is where the browser is
	    	  // redirected afterwards.
	    	  handleUploadRequest(serverConnection, request, path, curDir);
	      }
	      else
	      {
	    	  // Any method other than GET or POST gets a 404.
	    	  sendNotFound(serverConnection);
	      }
	      // Flushing before close pushes any buffered response bytes to the client.
	      serverConnection.flush();
	      serverConnection.close();
	    } 
	    catch (IOException e) {
	      e.printStackTrace();
	    } 
	    catch (HttpException e) {
	      e.printStackTrace();
	    }
	    finally {
	      // Runs after every outcome. Errors are only logged, so a failed request may close with
	      // no response sent.
	      try { socket.close(); } catch (IOException e) { }
	    }
    }


	/**
	 * Sends the file as a 200 with the headers and stream set up by addFileEntity.
	 */
	private void sendFileContent(DefaultHttpServerConnection serverConnection, File file)
			throws IOException, HttpException 
	{
		HttpResponse response = new BasicHttpResponse(new HttpVersion (1,1), 200, "OK");
		addFileEntity(file, response);
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * Sends the raw resource for resID with the headers set up by addResourceEntity.
	 */
	private void sendResourceContent(DefaultHttpServerConnection serverConnection, int resID) 
			throws IOException, HttpException
	{
		HttpResponse response = new BasicHttpResponse(new HttpVersion (1,1), 200, "OK");
		addResourceEntity(resID, response);
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}

	/**
	 * The page body goes in as the %s argument to String.format, so "%" characters in file names
	 * are not read as format directives.
	 */
	private void sendHTMLContent(DefaultHttpServerConnection serverConnection, String html)
			throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion (1,1), 200, "OK");
		response.setEntity(new StringEntity(String.format(HTML_TEMPLATE, html)));
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}

	/**
	 * A plain-text body with no template, used for ".." paths and unsupported methods.
	 */
	private void sendNotFound(
			DefaultHttpServerConnection serverConnection)
			throws UnsupportedEncodingException, HttpException, IOException
	{
		HttpResponse response = new BasicHttpResponse(new HttpVersion (1,1), 404, "NOT FOUND");
		response.setEntity(new StringEntity("NOT FOUND"));
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	/**
	 * Sends headers only with no entity; the browser then requests the location itself.
	 */
	private void sendMovedPermanently(
			DefaultHttpServerConnection serverConnection, String location)
			throws UnsupportedEncodingException, HttpException, IOException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion (1,1), 301, "Moved Permanently");
		response.setHeader("Location", location);
		response.setHeader("Content-Type", "text/html");
		serverConnection.sendResponseHeader(response);
	}

	
	/**
	 * Every exception from processUpload, including the space and filename IOExceptions it raises,
	 * is shown via e.toString() in an error page. On success the browser is redirected back to the
	 * curDir listing.
	 */
	private void handleUploadRequest(
			DefaultHttpServerConnection serverConnection,
			HttpRequest request, String path, String curDir) 
					throws IOException, HttpException, UnsupportedEncodingException {
		try
        {
            // With no storage present the upload is not attempted at all.
            if (MemoryStatus.externalMemoryAvailable()) {
            	processUpload(path, request, serverConnection);
            	sendMovedPermanently(serverConnection, getRedirectLocation(curDir));
            }
            else {
            	sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "External storage (SD Card) not found!", curDir));
            }
        } 
        catch (Exception e) {
            sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "Could not upload file!<BR>" + e.toString(), curDir));
        }
	}


	/**
	 * Only an exact ".." segment counts. "a/../b" returns true, while "a/..b" and "a/b.." return
	 * false.
	 */
	private boolean leavesBaseFolder(String path) {
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps everything up to and including the last slash: "DCIM/a.jpg" gives "DCIM/", and "a.jpg"
	 * with no slash gives "" (the root).
	 */
	private String extractCurDir(String curDir) {
		return (curDir.indexOf("/") > -1) ? curDir.substring(0, curDir.lastIndexOf("/")+1) : "";
	}
	
	/**
	 * With root "/sd", the folder "/sd/DCIM/Cam" gives "DCIM/". For "/sd/DCIM" the parent "/sd" is
	 * too short for the substring, so the catch leaves "".
	 */
	private String getParentWithoutRoot(File dir) {
		String result = "";
		try {
			// "sub/" for a folder in sub, with the closing slash its listing's relative links need;
			// a folder in the root throws here and gets "", the root
			result = dir.getParent().substring(MemoryStatus.externalMemoryName().length() + 1) + "/";
		}
		catch (Exception e) {}
		return result;
	}
	
	/**
	 * Strips only the root prefix, keeping the leading slash: "/sd/DCIM.zip" gives "/DCIM.zip".
	 */
	private String getWithoutRoot(File file) {
		return file.getAbsolutePath().substring(MemoryStatus.externalMemoryName().length());
	}
	
	/**
	 * Bundled resources are handled first, then the storage path. Directories take codes 1, 3 and
	 * 5; files take codes 1, 2 and 4. Any other query lists the directory or downloads the file.
	 */
	private void handleGetRequest(DefaultHttpServerConnection serverConnection,
			String path, String query, String curDir) 
					throws IOException, HttpException, UnsupportedEncodingException {
		// A contains test is needed because the template loads the image by a relative src, so
		// every directory page requests it under its own prefix.
		if (path.contains(R_TITLE)) {
			sendResourceContent(serverConnection, R.drawable.title);
		}
		else if (path.contains(R_PRO_VERSION)) {
			sendHTMLContent(serverConnection, getHTMLMessage("Feature Not Available In This Version", 
					"To upload, delete and create copies of the files<BR>"
					+ "on your phone's SD card, then you need to buy<BR>'WiFi File Explorer PRO' which is now available<BR>"
					+ "via the Android Market and <a href=\"http://welnerel.org/application/wifi-file-explorer-pro\">WelneRel</a>."
					+ "<BR><BR>"
					+ "It's only $0.99 / \u00a30.69 / EUR 0.79 ...<BR>"
					+ "... now surely that's a good investment for never<BR>"
					+ "having to yank out your SD card again? ;)",
					extractCurDir(curDir)));
		}
		else {
			// make sure the file or directory exists
			if (MemoryStatus.externalMemoryAvailable()) {
				// Built from the full decoded path that handleRequest assembled.
				File file = new File(path);
				// A path that is neither an existing directory nor a file gets an error page
				// rather than a 404.
				if (!file.isDirectory() && !file.isFile()) {
					sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "Cannot find file or directory!", curDir));
				}
				else if (file.isDirectory()) {
					// extract parent without root
					String parent = getParentWithoutRoot(file);
					// After a directory action the Back link and redirect go to its parent, since
					// the directory itself may no longer exist.
					if (query.equalsIgnoreCase(Q_DELETE)) {
						try {
							MemoryStatus.deleteDirectory(file);
							sendMovedPermanently(serverConnection, getRedirectLocation(parent));
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "Directory could not be deleted!<BR>" + e.toString(), parent));
						}
					}
					else if (query.equalsIgnoreCase(Q_ZIP)) {
						try {
							// The return value is ignored here; the browser simply returns to the
							// parent listing.
							MemoryStatus.zipDirectory(path, null, null);
							sendMovedPermanently(serverConnection, getRedirectLocation(parent));
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "Directory could not be zipped!<BR>" + e.toString(), parent));
						}
					}
					else if (query.equalsIgnoreCase(Q_ZIP_DOWNLOAD)) {
						try {
							// The returned string is taken as the archive's path. Redirecting to
							// its URL makes the browser fetch it through the file branch, which
							// downloads it.
							File zipFile = new File(MemoryStatus.zipDirectory(path, null, null));
							if (zipFile.exists()) {
								sendMovedPermanently(serverConnection, getRedirectLocation(getWithoutRoot(zipFile)));
							}
							else {
								throw new IOException("Could not find zip file!");
							}
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "Directory could not be zipped and downloaded!<BR>" + e.toString(), parent));
						}
					}
					else {
						try {
							// A failure while building the listing turns into an error page
							// linking to the parent.
							sendHTMLContent(serverConnection, getHTMLDirectory(curDir, file));
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "Directory could not be displayed!<BR>" + e.toString(), parent));
						}
					}
				}
				else if (file.isFile()) {
					// extract current directory
					String cd = extractCurDir(curDir);
					// For files the Back target is the containing folder taken from curDir.
					if (query.equalsIgnoreCase(Q_DELETE)) {
						try {
							// delete() reports failure by returning false. Raising an IOException
							// routes that into the same error page as other failures.
							if (!file.delete()) throw new IOException();
							sendMovedPermanently(serverConnection, getRedirectLocation(cd));
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "File could not be deleted!<BR>" + e.toString(), cd));
						}
					}
					else if (query.equalsIgnoreCase(Q_COPY)) {
						try {
							// The copy goes in the same folder: "a.txt" becomes "Copy of a.txt".
							MemoryStatus.copyFile(file, file.getParent() + "/Copy of " + file.getName());
							sendMovedPermanently(serverConnection, getRedirectLocation(cd));
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "File could not be copied!<BR>" + e.toString(), cd));
						}
					}
					else if (query.equalsIgnoreCase(Q_UNZIP)) {
						try {
							// After unzipping the browser returns to the folder holding the
							// archive.
							MemoryStatus.unzipFile(file);
							sendMovedPermanently(serverConnection, getRedirectLocation(cd));
						}
						catch (Exception e) {
							sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "File could not be unzipped!<BR>" + e.toString(), cd));
						}
					}
					else {
						// With no recognised query the file itself is sent, so "?x" also
						// downloads.
						sendFileContent(serverConnection, file);
					}
				}
			}
			else {
				sendHTMLContent(serverConnection, getHTMLMessage("ERROR", "External storage (SD Card) not found!", curDir));
			}
		}
	}

	
	/**
	 * Reads a multipart POST: it checks the declared size against free space, then saves only the
	 * first part under its submitted file name inside the directory given by path.
	 */
	public void processUpload(String path, HttpRequest request, DefaultHttpServerConnection serverConnection) 
			throws IOException, HttpException
	{		
		// extract the multipart boundary from the content type
		String contentType = request.getFirstHeader("Content-Type").getValue();
		// "multipart/form-data; boundary=--abc" gives "--abc"; everything after "boundary=" is
		// taken as is.
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		// extract content length in bytes
	    long sizeBytes = Long.parseLong(request.getFirstHeader("Content-Length").getValue());
	    // see if filesize can fit on external storage
	    if (sizeBytes > MemoryStatus.getAvailableExternalMemorySize()) {
	    	// throw exception with a message so it can be displayed to user
            throw new IOException("Not enough space left on external storage (SD Card)!");
	    }
		// The body is read only after the size check, so an oversized upload is refused before any
		// of it is received. A new entity-enclosing request from the same request line receives
		// the entity stream.
		BasicHttpEntityEnclosingRequest tempReq = new BasicHttpEntityEnclosingRequest(request.getRequestLine());
		serverConnection.receiveRequestEntity(tempReq);
		InputStream input = tempReq.getEntity().getContent();
		MultipartStream multipartStream = new MultipartStream(input, boundary.getBytes());
		// Reads the header block of the first part only.
		String headers = multipartStream.readHeaders();
	    StringTokenizer tokens = new StringTokenizer(headers, ";", false);
	    String filename = null;
	    // Splits the headers on ";" and stops at the first token starting with filename=, e.g.
	    // filename="my%20doc.txt".
	    while(tokens.hasMoreTokens() && filename == null) {
	      String token = tokens.nextToken().trim();
	      if(token.startsWith("filename=")) {
	        // Takes the text between the opening quote and the last quote, then percent-decodes
	        // it: "my%20doc.txt" becomes "my doc.txt".
	        filename = URLDecoder.decode(token.substring("filename=\"".length(),token.lastIndexOf("\"")), "utf8");
	        filename = filename.trim();
	        // getName keeps only the last path component, so "dir/a.txt" is saved as "a.txt".
	        filename = new File(filename).getName();
	      }
	    }
	    // A part without a filename token, or with an empty name, is rejected with a message the
	    // caller shows to the user.
	    if(filename == null || filename.length() <= 0) {
	    	// throw exception with a message so it can be displayed to user
            throw new IOException("Filename not valid! " + filename);
	    }

	    // path is joined to the name with no separator, so it must end with "/". Directory links
	    // in the listing end with a slash, which carries into the form action.
	    File uploadFile = new File(MemoryStatus.getUniqueFileName(path+filename));
	    FileOutputStream output = new FileOutputStream(uploadFile);
	    try {
	    	// Streams the part's body into the file, and the finally closes the file even when
	    	// reading fails.
	    	multipartStream.readBodyData(output);
	    } finally {
	    	output.close();
	    }
	}
	
	/**
	 * The generic content type leads browsers to download the file instead of showing it. The
	 * length is file.length(), read when the headers are built.
	 */
	private void addFileEntity(File file, HttpResponse response)
		throws IOException 
	{
		response.addHeader("Content-Type", "application/x-fentetor");
		response.addHeader("Content-Length", "" + file.length());
		response.setEntity(new InputStreamEntity(new FileInputStream(file), file.length()));
	}
	
	/**
	 * The PNG length comes from available() before any bytes are read, and the same value bounds
	 * the entity.
	 */
	private void addResourceEntity(int resID, HttpResponse response)
			throws IOException 
			{
				InputStream input = mContext.getResources().openRawResource(resID);
				response.addHeader("Content-Type", "image/png");
				response.addHeader("Content-Length", "" + input.available());
				response.setEntity(new InputStreamEntity(input, input.available()));
	}
	
	private String getRedirectLocation(String curDir) {
		return "http://" + mIP + ":" + mPort + "/" + curDir;
	}
	
	/**
	 * Builds the body of an error or notice page, whose Back link leads to curDir through
	 * getRedirectLocation.
	 */
	private String getHTMLMessage(String title, String message, String curDir) {
		return "<BR>"
		+ "<span id=\"doob_large_text\">" + title + "</span><BR>\r\n"
		+ "<BR>"
		+ "<span id=\"doob_medium_text\">" + message + "</span><BR>\r\n"
		+ "<BR>"
		+ "<span id=\"doob_medium_text\"><a href=\"" + getRedirectLocation(curDir) + "\">Back To Files</a></span>"
		+ "<BR>";
	}
	
	/**
	 * Returns, in order, the statistics table, the listing table and the upload form, which
	 * sendHTMLContent places into HTML_TEMPLATE.
	 */
	private String getHTMLDirectory(String curDir, File dir) {
		StringBuilder directory = new StringBuilder("");
		directory.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\"><tr><td>");
		directory.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"3\" cellpadding=\"5\">");
		directory.append("<tr bgcolor=\"#FFA81E\">");
		directory.append("<td><span id=\"doob_small_text_bold\">Name</span></td>");
		directory.append("<td><span id=\"doob_small_text_bold\">Size</span></td>");
		directory.append("<td><span id=\"doob_small_text_bold\">Date Modified</span></td>");
		directory.append("<td><span id=\"doob_small_text_bold\">Actions</span></td>");
		directory.append("</tr>");
		// Links to "../" unless the directory is the storage root, compared case-insensitively.
		if (!dir.getAbsolutePath().equalsIgnoreCase(MemoryStatus.externalMemoryName())) { 
			directory.append("<tr bgcolor=\"#CCCCCC\">");
			directory.append("<td colspan=4><span id=\"doob_small_text_bold\"><a href=\"../\">Up To Parent Directory</a></span></td>");
			directory.append("</tr>");
		}

		// create a list of files and directories
		long fileCount = 0;
		long dirCount = 0;
		long objectCount = 0;
		long fileSizeTotal = 0;
		// A null listing throws here, and handleGetRequest turns that into an error page.
		if (dir.listFiles().length > 0) {
			// sort by modification date, oldest first
			File[] files = dir.listFiles();
			// Sorted by lastModified ascending, so the oldest entry comes first.
			Arrays.sort(files, new Comparator<File>(){
				@Override
				public int compare(File f1, File f2) {
					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
				} 
			});
			// process the HTML for directory listing
			for (File file : files) {
				objectCount++;
				String name = file.getName();
				// Directories show "-" in the size column.
				String fileSize = "-";
				if (file.isDirectory()) {
					dirCount++;
					// The trailing slash keeps relative links resolving inside the subdirectory
					// and keeps upload paths ending in "/".
					name = name + "/";
				}
				else {
					fileCount++;
					fileSize = MemoryStatus.formatSize(file.length());
					// Only direct files add to the total; subdirectory contents are not counted.
					fileSizeTotal += file.length();
				}
				// the name as a link, and as a link inside the delete script (whose URL is decoded once more)
				String link = StringEscapeUtils.escapeHtml(name.replace("%", "%25"));
				// For "50%.txt" the href is "50%25.txt", while the script argument holds
				// "50%2525.txt". The browser decodes the javascript: URL once, giving "%25", and
				// handleRequest decodes that to "%".
				String deleteLink = StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(name.replace("%", "%2525")));
				directory.append("<tr>");
				directory.append("<td><span id=\"doob_small_text\"><a href=\"" + link + "\">" + StringEscapeUtils.escapeHtml(name) + "</a></span></td>");
				directory.append("<td><span id=\"doob_small_text\">" + fileSize + "</span></td>");
				directory.append("<td><span id=\"doob_small_text\">" + MemoryStatus.getTimestamp(file) + "</span></td>");
				directory.append("<td><span id=\"doob_small_text\">");
				// Files get Delete and Create Copy; directories only Delete. Without
				// Settings.isProProduct() both point to the notice page.
				if (file.isFile()) {
			    	// add delete and copy links
			    	if (Settings.isProProduct()) {
			    		directory.append("<a href=\"javascript:confirmDelete('" + deleteLink + "?" + Q_DELETE + "')\">Delete</a>&nbsp;");
			    		directory.append("/&nbsp;<a href=\"" + link + "?" + Q_COPY + "\">Create Copy</a>&nbsp;");
			    	}
			    	else {
			    		directory.append("<a href=\"" + R_PRO_VERSION + "\">Delete</a>&nbsp;");
			    		directory.append("/&nbsp;<a href=\"" + R_PRO_VERSION + "\">Create Copy</a>&nbsp;");
			    	}
				}
				else {
					if (Settings.isProProduct()) {
			    		directory.append("<a href=\"javascript:confirmDelete('" + deleteLink + "?" + Q_DELETE + "')\">Delete</a>&nbsp;");
			    	}
			    	else {
			    		directory.append("<a href=\"" + R_PRO_VERSION + "\">Delete</a>&nbsp;");
			    	}
				}
				directory.append("</span></td>");
				directory.append("</tr>");
			}
		}
		// Summary row, e.g. "3 Objects (2 Files, 1 Directories)", with the size total of the
		// direct files only.
		directory.append("<tr bgcolor=\"#CCCCCC\">");
		directory.append("<td colspan=4 align=\"right\"><span id=\"doob_small_text_bold\">"
				+ MemoryStatus.formatSize(fileSizeTotal) + " - " + objectCount + " Objects (" 
				+ fileCount + " Files, " + dirCount + " Directories)</span></td>");
		directory.append("</tr>");
		directory.append("</table>");
		directory.append("</td></tr></table>");
		
		// process statistics table
		StringBuilder stats = new StringBuilder("");
		stats.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\"><tr><td>");
		stats.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"3\" cellpadding=\"5\">");
		stats.append("<tr bgcolor=\"#FFA81E\">");
		stats.append("<td colspan=2><span id=\"doob_small_text_bold\">Statistics</span></td>");
		stats.append("</tr>");
		stats.append("<td bgcolor=\"#CCCCCC\"><span id=\"doob_small_text_bold\">Current Directory:</span></td>");
		// curDir is shown as received, with only %20 decoded.
		stats.append("<td><span id=\"doob_small_text\">" + MemoryStatus.externalMemoryName() + "/" + curDir + "</span></td>");
		stats.append("</tr>");
		stats.append("<tr>");
		stats.append("<td bgcolor=\"#CCCCCC\"><span id=\"doob_small_text_bold\">Available/Total Space:</span></td>");
		stats.append("<td><span id=\"doob_small_text\">" 
				+ MemoryStatus.formatSize(MemoryStatus.getAvailableExternalMemorySize())
				+ " / "
				+ MemoryStatus.formatSize(MemoryStatus.getTotalExternalMemorySize()) + "</span></td>");
		stats.append("</tr>");
		stats.append("</table>");
		stats.append("</td></tr></table><br>");
		
		// process upload form
		StringBuilder upload = new StringBuilder("");
		upload.append("<br><table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\"><tr><td>");
		upload.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"3\" cellpadding=\"5\">");
		upload.append("<tr bgcolor=\"#FFA81E\">");
		upload.append("<td><span id=\"doob_small_text_bold\">Upload A File To This Directory</span></td>");
		upload.append("</tr>");
		upload.append("<tr>");
		if (Settings.isProProduct()) {
			// Posts to the current directory's URL, which handleRequest routes to the upload path.
			// Submitting also starts the template's progress bar.
			upload.append("<td><span id=\"doob_small_text\"><form action=\"" + getRedirectLocation(curDir) + "\" enctype=\"multipart/form-data\" method=\"POST\">File: <input name=\"file\" type=\"file\" size=\"35\"><input value=\"Upload\" type=\"submit\" onClick=\"progress_update()\"></form></span></td>");
		}
		else {
			// The form submits by GET to the notice page, so no file is sent.
			upload.append("<td><span id=\"doob_small_text\"><form action=\"" + R_PRO_VERSION + "\" enctype=\"multipart/form-data\" method=\"GET\">File: <input name=\"file\" type=\"file\" size=\"35\"><input value=\"Upload\" type=\"submit\"></form></span></td>");
		}
		upload.append("</tr>");
		upload.append("<tr><td>");
		// progress_update and progress_clear look up progress1 through progressEnd (16), so these
		// sixteen ids must all exist.
		upload.append("<table align=\"center\"><tr><td><div id=\"showbar\" style=\"font-size:8pt;padding:2px;border:solid black 1px;visibility:hidden\">");
		upload.append("<span id=\"progress1\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress2\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress3\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress4\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress5\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress6\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress7\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress8\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress9\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress10\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress11\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress12\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress13\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress14\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress15\">&nbsp; &nbsp;</span>");
		upload.append("<span id=\"progress16\">&nbsp; &nbsp;</span>");
		upload.append("</div></td></tr></table>");
		upload.append("</td></tr>");
		upload.append("</table>");
		upload.append("</td></tr></table>");
		
		// Joins the three tables with statistics first, then the listing, then the upload form.
		return stats.toString() + directory.toString() + upload.toString();
	}
}
