package com.fentetor.Web;

import android.content.Context;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Fentetor.R;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;

public class WebServer extends Thread 
{
	Comparator<File> mNameAsc = new Comparator<File>() 
	{
		@Override
		public int compare(File f1, File f2) 
		{
			return f1.getName().compareToIgnoreCase(f2.getName());
		} 
    };
    
	protected Context mContext;
	protected String mPassword;
	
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
			File[] files = (File[])ArrayUtils.addAll(dirListArray, fileListArray);
			for(File file: files)
			{
				String name = file.getName();
				String link = file.getAbsolutePath();
				name = StringEscapeUtils.escapeHtml(name);
				link = fullyEncodeLink(link);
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
				String id = "doob_tree_" + link.hashCode();
				if (file.isDirectory())
				{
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
		response.setEntity(new StringEntity(treeNodeChildren.toString()));
		serverConnection.sendResponseHeader(response);
		serverConnection.sendResponseEntity(response);		
	}

	protected String extractCurDir(String curDir)
	{
		return curDir.indexOf("/") > -1 ? curDir.substring(0, curDir.lastIndexOf("/") + 1) : "";
	}
	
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
	
	protected String getWithoutRoot(File file)
	{
		return file.getAbsolutePath().substring(0);	
	}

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
	
	protected String modifyPath(String path)
	{
		return "/" + path;
	}

	protected String getRedirectLocation(String curDir, String persistantQuery)
	{
		return "/" + curDir + (!persistantQuery.equals("") ? ("?" + persistantQuery) : persistantQuery);
	}
	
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
				result = "";
				break;
			}
		}
		return result;
	}

	protected void handleLoginRequest(DefaultHttpServerConnection serverConnection, HttpRequest request, RequestLine requestLine, String cookieID, String title, boolean loggedIn) throws HttpException, IOException
	{
		// read the content of the login POST form, and see if the password is correct
		BasicHttpEntityEnclosingRequest enclosingRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine());
		serverConnection.receiveRequestEntity(enclosingRequest);
		InputStream input = enclosingRequest.getEntity().getContent();
		InputStreamReader reader = new InputStreamReader(input);
		StringBuffer form = new StringBuffer();
		while (reader.ready())
			form.append((char)reader.read());
		String password = form.substring(form.indexOf("=") + 1);
		password = fullyDecodeString(password);
		if (password.equals(mPassword))
		{
			// this is a successful login, so create a cookie and redirect to homepage
			HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), HttpStatus.SC_MOVED_TEMPORARILY, "Found");
			response.addHeader("Location", "/");
			response.addHeader("Set-Cookie", "id=" + cookieID + "; path=/");
			response.setEntity(new StringEntity("<html><head><title>" + title + "</title></head><body>Correct!</body></html>"));
			serverConnection.sendResponseHeader(response);
			serverConnection.sendResponseEntity(response);
		}
		else
		{
			// this is an unsuccessful login, so return a new login form
			HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), HttpStatus.SC_UNAUTHORIZED, "Unauthorized");
			response.setEntity(new StringEntity(String.format(getHTMLTemplate(loggedIn), getLoginFormWithError())));
			serverConnection.sendResponseHeader(response);
			serverConnection.sendResponseEntity(response);
		}
	}
}
