package com.fentetor.Web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.BatteryManager;
import android.os.Build;
import android.webkit.MimeTypeMap;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Fentetor.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;

public class WebServer extends Thread {
	// Server configuration
	protected Context mContext;
	protected String mIP;
	protected int mPort;
	protected boolean mSSL;
	protected String mPrefsName;
	protected ServerSocket mServerSocket;
	protected MediaScannerConnection mScanner;
	protected String mPassword;
	protected String mCookie;
	protected boolean mServing;
	protected volatile int mProgress;
	protected ExecutorService mThreadPool;
	protected String mHeaderColor;
	protected String mSubHeaderColor;
	protected File mDCIMCameraFile;
	protected String mDCIMCameraLink;
	protected String mHomeDir;
	protected String mInternalDir;
	protected String[] mExternalDirs;
	
	// Condition
	protected String mBattRemaining;
	
	
	// Preferences
	protected boolean mRequirePassword;
	protected boolean mMultiSelectUpload;
	protected boolean mActionIcons;
	protected boolean mPaginate;
	protected float mThumbsPerPage;
	protected boolean mThumbIcons;
	protected boolean mSearchEnabled;
	protected boolean mModesEnabled;
	protected boolean mShowFooter;

	public WebServer(Context context, String prefsName, String ip, int port, boolean ssl) throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException, UnrecoverableKeyException, KeyManagementException {
		setPriority(Thread.MAX_PRIORITY);
		
		mContext = context;
		mIP = ip;
		mPort = port;
		mSSL = ssl;
		mPrefsName = prefsName;
		
		if (!mSSL) mServerSocket = new ServerSocket(mPort);
		else {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream keyStoreIS = mContext.getResources().openRawResource(R.raw.fentetor);
            keyStore.load(keyStoreIS, "1982".toCharArray());
            
            String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(defaultAlgorithm);
            kmf.init(keyStore, "1982".toCharArray());
            KeyManager[] kms= kmf.getKeyManagers();
            
            sslContext.init(kms, trustAllManager, new SecureRandom());
		
            SSLServerSocketFactory sslssf = sslContext.getServerSocketFactory();
            mServerSocket = (SSLServerSocket) sslssf.createServerSocket(mPort);
		}
		
		mServerSocket.setReuseAddress(true);
		
		mScanner = null;
		
		SharedPreferences settings = mContext.getSharedPreferences(mPrefsName, 0);
		mRequirePassword = settings.getBoolean(mContext.getResources().getString(R.string._requirePasswordKey), mContext.getResources().getBoolean(R.bool._requirePasswordDef));
		mPassword = settings.getString(mContext.getResources().getString(R.string._passwordKey), mContext.getResources().getString(R.string._passwordDef));
		mMultiSelectUpload = settings.getBoolean(mContext.getResources().getString(R.string._multiSelectUploadKey), mContext.getResources().getBoolean(R.bool._multiSelectUploadDef));
		mActionIcons = settings.getBoolean(mContext.getResources().getString(R.string._actionIconsKey), mContext.getResources().getBoolean(R.bool._actionIconsDef));
		mPaginate = settings.getBoolean(mContext.getResources().getString(R.string._alwaysPaginateKey), mContext.getResources().getBoolean(R.bool._alwaysPaginateDef));
		mThumbsPerPage = Float.parseFloat(settings.getString(mContext.getResources().getString(R.string._thumbsPerPageKey), mContext.getResources().getString(R.string._thumbsPerPageDef)));
		mThumbIcons = settings.getBoolean(mContext.getResources().getString(R.string._thumbIconsKey), mContext.getResources().getBoolean(R.bool._thumbIconsDef));
		mModesEnabled = true;
		mSearchEnabled = true;
		mCookie = "";
		mProgress = 0;
		mThreadPool = Executors.newFixedThreadPool(50);
		mShowFooter = true;
		mHeaderColor = "#FFA81E";
		mSubHeaderColor = "#B2B2B2";
		mDCIMCameraFile = null;
		mDCIMCameraLink = null;
		mHomeDir = "/";

		mInternalDir = MemoryUtils.externalMemoryName();
		if (mInternalDir.length() > 1 && mInternalDir.lastIndexOf("/") == mInternalDir.length() - 1) {
			mInternalDir = mInternalDir.substring(0, mInternalDir.lastIndexOf("/"));
		}
		mExternalDirs = null;

		if (Integer.parseInt(Build.VERSION.SDK) >= 24) mExternalDirs = MemoryUtils.SDCardWrap.getSDCardPaths(mContext);
		
		mContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	// Sorting comparators
	Comparator<File> mLastModDesc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return(Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified())));
		}
	};
	
	Comparator<File> mLastModAsc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return(Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified())));
		}
	};
	
	Comparator<File> mSizeDesc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return(Long.valueOf(f2.length()).compareTo(Long.valueOf(f1.length())));
		}
	};
	
	Comparator<File> mSizeAsc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return(Long.valueOf(f1.length()).compareTo(Long.valueOf(f2.length())));
		}
	};
	
	Comparator<File> mNameDesc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return(f2.getName().compareToIgnoreCase(f1.getName()));
		}
	};
	
	Comparator<File> mNameAsc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return(f1.getName().compareToIgnoreCase(f2.getName()));
		}
	};
	
	Comparator<File> mTypeDesc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			String ext1 = "-", ext2 = "-", name1 = f1.getName(), name2 = f2.getName();
			
			if (f1.isFile()) if(name1.lastIndexOf(".") == -1) ext1 = "-"; else ext1 = name1.substring(name1.lastIndexOf(".") + 1, name1.length());
			if (f2.isFile()) if(name2.lastIndexOf(".") == -1) ext2 = "-"; else ext2 = name2.substring(name2.lastIndexOf(".") + 1, name2.length());
			
			return(ext2.compareToIgnoreCase(ext1));
		}
	};
	
	Comparator<File> mTypeAsc = new Comparator<File>() {
		public int compare(File f1, File f2) {
			String ext1 = "-", ext2 = "-", name1 = f1.getName(), name2 = f2.getName();
			
			if (f1.isFile()) if(name1.lastIndexOf(".") == -1) ext1 = "-"; else ext1 = name1.substring(name1.lastIndexOf(".") + 1, name1.length());
			if (f2.isFile()) if(name2.lastIndexOf(".") == -1) ext2 = "-"; else ext2 = name2.substring(name2.lastIndexOf(".") + 1, name2.length());
			
			return(ext1.compareToIgnoreCase(ext2));
		}
	};

	// Battery status listener
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
	    int level = -1;
	    int scale = -1;
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	        mBattRemaining = Integer.toString((int) (((float) level / (float) scale) * 100.0f));
	    }
	};
	
	// Exit procedure
	public void processExit() {
		mServing = false;
		try { mContext.unregisterReceiver(batteryReceiver); } catch (Exception e) {}
		mContext = null;
		try { mServerSocket.close(); } catch (Exception e) {}
		mThreadPool.shutdown();
	}
	
	public void run() {
		mServing = true;
		
		while (mServing) {
			try {
				final Socket socket = mServerSocket.accept();
				mThreadPool.execute(new Runnable() {
					public void run() {
						try {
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
			}
		}
	}
			
	public void locateDCIMCameraDirectory() {
		new Thread(new Runnable() {
			public void run() {
				mDCIMCameraFile = MemoryUtils.getDCIMCameraDirectory(mContext);
				if (mDCIMCameraFile != null) {
					mDCIMCameraLink = fullyEncodeLink(mDCIMCameraFile.getAbsolutePath());
					mDCIMCameraLink = mDCIMCameraLink + "/";
				}
			}
		}).start();
	}
	
	public void handleRequest(Socket socket) throws Exception {
		DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
		serverConnection.bind(socket, new BasicHttpParams());
		
		HttpRequest request = serverConnection.receiveRequestHeader();
		RequestLine requestLine = request.getRequestLine();

		String path = requestLine.getUri();
		
		try {
			path = fullyDecodeString(path);
		} catch (Exception e) { e.printStackTrace(); path="/"; }
		
		String action = "";
		String mode = "";
		String dirPath = "";
		String persistantQuery = "";
		
		if (path.substring(0,1).equals("/")) path = path.substring(1);
		
		int qu = path.indexOf("?");
		QueryManager queryManager = null;
		
		if (qu != -1) {
			action = path.substring(qu + 1);
			queryManager = new QueryManager(action);
			
			if (queryManager.hasValues()) {
				action = queryManager.getValue("action");
				dirPath = queryManager.getValue("dirpath");
				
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
				
				mode = queryManager.getValue("mode");
				and = "";
				if (!mode.equals("") && !mode.equals("31")) {
					if (!persistantQuery.equals("")) and = "&amp;";
					persistantQuery += and + "mode=" + mode;
				}
			}
			
			path = path.substring(0, qu);				
		}
		
		boolean redirectToHomeDir = false;
		
		if (mode.equalsIgnoreCase("27") || mode.equalsIgnoreCase("")) {
			if (!dirPath.equalsIgnoreCase("")) {
				path = dirPath;
				if (path.substring(0,1).equals("/")) path = path.substring(1);
			} else {
				if (path.equalsIgnoreCase("") && qu == -1 && (requestLine.getMethod().equals("GET") || requestLine.getMethod().equals("HEAD")) && !mHomeDir.equalsIgnoreCase("/")) {
					redirectToHomeDir = true;
				}
			}
	
		}
		
		String curDir = path;
		path = modifyPath(path);
		
		Header cookiesHeader = request.getFirstHeader("Cookie");
		String cookies = null;
		boolean showTreeview = true;
		
		if (cookiesHeader != null) {
			cookies = cookiesHeader.getValue();
			
			if (cookies != null && cookies.indexOf("treeview=") > -1) {
				String loggedInCookie = cookies.substring(cookies.indexOf("treeview=") + "treeview=".length());
				showTreeview = loggedInCookie.startsWith("1");
			}
		}

		boolean loggedIn = false;
		
		if (mRequirePassword) {
			if (cookies != null && cookies.indexOf("id=") > -1) {
				String loggedInCookie = cookies.substring(cookies.indexOf("id=") + "id=".length());
				
				loggedIn = loggedInCookie.contains(mCookie);
			}
		} else loggedIn = true;
		
		if (redirectToHomeDir) {
			sendMovedPermanently(serverConnection, formatForMovedPermanently(mHomeDir));
		} else if (!loggedIn) handleNotLogegdInGetRequest(serverConnection, path, curDir, persistantQuery, request, requestLine, loggedIn);
		else if (!requestLine.getMethod().equals("GET") && !requestLine.getMethod().equals("HEAD")) {
			if (requestLine.getMethod().equals("POST")) {
				curDir = formatForMovedPermanently(curDir);
				
				if (action.equalsIgnoreCase("13") || action.equalsIgnoreCase("14") || action.equalsIgnoreCase("18") || action.equalsIgnoreCase("34") || action.equalsIgnoreCase("35") || action.equalsIgnoreCase("43")) {
					handleQueryRequest(serverConnection, request, path, action, queryManager, curDir, persistantQuery, loggedIn);
				} else {
					handlePostRequest(serverConnection, socket, request, path, action, curDir, persistantQuery, loggedIn);
				}
			} else sendNotFound(serverConnection);
		} else {
			handleGetRequest(serverConnection, path, action, queryManager, curDir, persistantQuery, loggedIn, showTreeview);
		}
		
		serverConnection.flush();
		
		Header userAgentHeader = request.getFirstHeader("User-Agent");
		
		if (userAgentHeader != null) {
			String userAgent = userAgentHeader.getValue();
			if (userAgent.toUpperCase().contains("CHROME") || userAgent.toUpperCase().contains("SAFARI")) {
				Thread.sleep(50);
				Thread.yield();
			}
			System.out.println(userAgent);
		}
		
		if (!mSSL) serverConnection.close(); else serverConnection.shutdown();
	}
	
	protected void handleNotLogegdInGetRequest(DefaultHttpServerConnection serverConnection, String path, String curDir, String persistantQuery, HttpRequest request, RequestLine requestLine, boolean loggedIn) throws IOException, HttpException {
	}
	
	protected void handleLogoutRequest(DefaultHttpServerConnection serverConnection) throws IOException, HttpException {
	}
	
	protected void handlePostRequest(DefaultHttpServerConnection serverConnection, Socket socket, HttpRequest request, String path, String query, String curDir, String persistantQuery, boolean loggedIn) throws IOException, HttpException, UnsupportedEncodingException {
	}
	
	protected void handleGetRequest(DefaultHttpServerConnection serverConnection, String path, String action, QueryManager queryManager, String curDir, String persistantQuery, boolean loggedIn, boolean showTreeview) throws IOException, HttpException, UnsupportedEncodingException {
	}
	
	protected String gS(int resId, boolean escapeHTML, boolean escapeJS) {
		String result = mContext.getResources().getString(resId).replace("'","\'");
		
		if (escapeHTML) result = StringEscapeUtils.escapeHtml(result);
		else if (escapeJS) result = StringEscapeUtils.escapeJavaScript(result);
		
		return result;
	}
	
	protected String fullyDecodeString(String value) throws UnsupportedEncodingException {
		return URLDecoder.decode(StringEscapeUtils.unescapeHtml(value).replace("%27", "'").replace("%20", " "), "utf8");
	}
	
	protected String fullyEncodeLink(String value) {
		return StringEscapeUtils.escapeHtml(value.replace("%", "%25").replace(" ", "%20").replace("+", "%2B").replace("'", "%27").replace("#", "%23"));
	}
	
	protected void sendOKNoContent(DefaultHttpServerConnection serverConnection) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	protected void sendFileContent(DefaultHttpServerConnection serverConnection, File file) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		
		String ext = "-";
		if(!(file.getName().lastIndexOf(".") == -1)) ext = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
		
		String contType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (contType == null) contType = "application/x-filehost";
		
		response.setHeader("Content-Type", contType);
		response.setHeader("Content-Length", "" + file.length());
		response.setEntity(new InputStreamEntity(new FileInputStream(file), file.length()));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	protected void sendFileDownloadContent(DefaultHttpServerConnection serverConnection, File file) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		
		String ext = "-";
		if(!(file.getName().lastIndexOf(".") == -1)) ext = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
		
		String contType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (contType == null) contType = "application/x-filehost";
		
		response.setHeader("Content-Type", contType);
		response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		response.setHeader("Content-Length", "" + file.length());
		response.setEntity(new InputStreamEntity(new FileInputStream(file), file.length()));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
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
	
	protected void sendHTMLContent(DefaultHttpServerConnection serverConnection, String html, boolean loggedIn) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Content-Type", "text/html");
		response.setEntity(new StringEntity(String.format(getHTMLTemplate(loggedIn), html)));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
	
	protected void sendRawHTMLContent(DefaultHttpServerConnection serverConnection, String html) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Content-Type", "text/html");
		response.setEntity(new StringEntity(html));
		
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);
	}
}
