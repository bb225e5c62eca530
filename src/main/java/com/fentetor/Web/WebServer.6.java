package com.fentetor.Web;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Common.StaticWraps;
import com.fentetor.Fentetor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

/**
 * FileManager WebServer class: Controls the HTTP server.
 */
public class WebServer extends Thread
{
    protected Context mContext;
    
    protected void handleGetFileManagementRequest(DefaultHttpServerConnection serverConnection, String path, String query, QueryManager queryManager, String curDir, String persistantQuery, boolean isPro, String proURL, boolean allowFullNavigation, String backText, boolean backToRoot, boolean loggedIn, int disChan, boolean showTreeview) throws IOException, HttpException
    {
    	// Extract the path
    	File file = new File(path); 
    	
    	// Check if query is new folder or rename
    	if (!query.equalsIgnoreCase("17") && !query.equalsIgnoreCase("21"))
    	{
			// Check for valid path
	    	if (!file.isDirectory() && !file.isFile())
			{
				sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.cannot_find_file_or_directory, true, false) + " " +  path, "", persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
			}
	    	else if (file.isDirectory())
	    	{	
	    		// Get parent path (without root)
	    		String parent = getParentWithoutRoot(file);
	    		parent = formatForMovedPermanently(parent);
	    		
	    		// Initialise order and view
	    		String order = "";
	    		String view = "";
	    		String page = "";
	    		String mode = "";
	    		String search = "";
	    		if (queryManager != null)
	    		{
	    			order = queryManager.getValue("order");
	    			view = queryManager.getValue("view");
	    			page = queryManager.getValue("page");
	    			mode = queryManager.getValue("mode");
	    			search = queryManager.getValue("search");
	    		}
	    		
	    		// Check for query values
	        	if (query.equalsIgnoreCase("1")) // Delete a directory
	    		{
	        		try
	        		{
	        			// Delete the directory and all sub files/folders
	        			MemoryUtils.deleteDirectory(mContext, file);
	        			sendMovedPermanently(serverConnection, getRedirectLocation(parent, persistantQuery));
	        		}
	        		catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.directory_could_not_be_deleted, true, false) + "<BR>" + e.toString(), parent, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
	        		}
	    		}
	    		else if (query.equalsIgnoreCase("2")) // Copy a directory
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
	        			
	        			// Create the directory copy
	        			MemoryUtils.copyDirectory(mContext, file, newPath + copyOf + file.getName());
	        			sendMovedPermanently(serverConnection, getRedirectLocation(formatForMovedPermanently(getWithoutRoot(new File(newPath))), persistantQuery));  // Send to the destination directory
	    			}
	    			catch (Exception e)
	        		{
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_copied, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase("42")) // Move a directory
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
	        			if (mode.equalsIgnoreCase("41"))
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
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_copied, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase("3")) // Zip a directory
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
	    		else if (query.equalsIgnoreCase("5")) // Zip a directory for download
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
	    		else if (query.equalsIgnoreCase("20")) // Play a playlist of a directory
	    		{
	    			sendMediaPlaylist(serverConnection, path, order);
	    		}
	    		else if (query.equalsIgnoreCase("26")) // Send directory size
	    		{
	    			sendDirectorySize(serverConnection, file);
	    		}
	    		else if (query.equalsIgnoreCase("36"))
	    		{
	    			curDir = extractCurDir(curDir);
	    			curDir = formatForMovedPermanently(curDir);
	    			try
	            	{
	    				MemoryUtils.manageNomediaFileRescan(mContext, file, true);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));	
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_copied, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else if (query.equalsIgnoreCase("37"))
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
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_deleted, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else // View directory
	    		{
	    			try
	        		{
	    				sendHTMLContent(serverConnection, getHTMLDirectory(curDir, persistantQuery, file, order, view, page, mode, search, isPro, proURL, allowFullNavigation, backText, backToRoot, disChan, showTreeview), loggedIn);
	        		}
	    			catch (Exception e)
	    			{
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
	    		
				if (query.equalsIgnoreCase("1")) // Delete a file
	    		{
					try
	            	{
						MemoryUtils.deleteFile(mContext, file);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_deleted, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else if (query.equalsIgnoreCase("2")) // Copy a file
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
	    		else if (query.equalsIgnoreCase("42")) // Move a file
	    		{
	    			try
	    			{
	    				// Get path to create copy into
	    				String newPath = getCreateCopyPath(file, queryManager);
	        			
	        			// Move the file
	        			if (!newPath.equalsIgnoreCase(file.getParent() + "/"))
	        			{
	        				MemoryUtils.moveFile(mContext, file, newPath + file.getName());
	        			}
	        			
	        			// View new destination depending on mode selected
	        			if (mode.equalsIgnoreCase("41"))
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
	        			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_copied, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	        		}
	    		}
	    		else if (query.equalsIgnoreCase("4")) // Unzip a file
	    		{
	    			try
	            	{
	            		MemoryUtils.unzipFile(mContext, file);
	            		sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));	
	            	}
	            	catch (Exception e)
	            	{
	            		sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.file_could_not_be_unzipped, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);	
	            	}
	    		}
	    		else if (query.equalsIgnoreCase("5")) // Download a file
	    		{
	    			sendFileDownloadContent(serverConnection, file);
	    		}
	    		else if (query.equalsIgnoreCase("19")) // Download and delete a temp file
	    		{
	    			sendFileDownloadContent(serverConnection, file);
	    			try
	    			{
	    				file.delete();
	    			}
	    			catch (Exception e)
	    			{
	    			}
	    		}
	    		else if (query.equalsIgnoreCase("22")) // Install an APK
	    		{
	    			try
	    			{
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
	    				sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
	    			}
	    		}
	    		else if (query.equalsIgnoreCase("32")) // Set as ringtone
	    		{
	    			try
	    			{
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
	    		else if (query.equalsIgnoreCase("39")) // Set as wallpaper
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
	    		else if ((query.equalsIgnoreCase("25")) || (query.equalsIgnoreCase("40"))) // Send thumbnail of image or placeholder
	    		{
	    			try
	            	{
	    				sendThumbnailContent(serverConnection, file, query.equalsIgnoreCase("40"));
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
				else if (query.equalsIgnoreCase("33"))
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
	    			sendFileContent(serverConnection, file);
	    		}
			}
    	}
    	else // Create a new folder or rename
    	{
    		if (query.equalsIgnoreCase("17"))
    		{
    			curDir = extractCurDir(curDir);
    		}
    		else if (query.equalsIgnoreCase("21"))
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
    					if (query.equalsIgnoreCase("17"))
    					{
    						if (!MemoryUtils.createDirectory(mContext, MemoryUtils.getUniqueFileName(path + name)))
    						{
    							throw new IOException(gS(R.string.create_directory_failed, true, false));
    						}
    					}
    					else if (query.equalsIgnoreCase("21") && !MemoryUtils.renameFile(mContext, path, file.getParent() + "/" + name))
    					{
    						throw new IOException(gS(R.string.rename_failed, true, false));
    					}
    					sendMovedPermanently(serverConnection, getRedirectLocation(curDir, persistantQuery));
    				}
    				catch (Exception e)
    				{
    					sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.directory_could_not_be_created, true, false) + "<BR>" + e.toString(), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
    				}
    			}
    			else
    			{
    				sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.no_name_found_create_directory, true, false), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
    			}
    		}
    		else
    		{
    			sendHTMLContent(serverConnection, getHTMLMessage(gS(R.string.error, true, false), gS(R.string.no_parameters_found_create_directory, true, false), curDir, persistantQuery, gS(R.string.back_to_files, true, false)), loggedIn);
    		}
    	}
    }
    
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
    
    protected void processQuery(String path, String query, QueryManager queryManager, HttpRequest request, DefaultHttpServerConnection serverComm, String curDir, String persistantQuery) throws IOException, HttpException
    { 
    	// Extract boundary
    	String type = request.getFirstHeader("Content-Type").getValue();
    	String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
    	
    	// Extract data bytes
    	BasicHttpEntityEnclosingRequest enclosingRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine());
    	serverComm.receiveRequestEntity(enclosingRequest);
    	InputStream istream = enclosingRequest.getEntity().getContent();
    	
    	// Build string byte array
    	MultipartStream multipartStream = new MultipartStream(istream, boundary.getBytes());
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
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
    		token = fullyDecodeString(token.trim());
    		if (!isWithinDirectory(token))
    		{
    			continue;
    		}
    		String currentPath = path + token;
    		File currentFile = new File(currentPath);
    		if (query.equalsIgnoreCase("13")) // Delete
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
    		else if (query.equalsIgnoreCase("34")) // Unzip
    		{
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
    		else if (query.equalsIgnoreCase("35")) // Copy
    		{
    			// Get path to create copy into
				String newPath = getCreateCopyPath(currentFile, queryManager);
				
				// Check if copy of is needed, in case the file is being copied into the current directory
    			String copyOf = "";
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
				if (!mode.equalsIgnoreCase("41"))
				{
					curDir = getWithoutRoot(new File(newPath));
					curDir = formatForMovedPermanently(curDir);
				}
    		}
    		else if (query.equalsIgnoreCase("43")) // Move
    		{
    			// Get path to create copy into
				String newPath = getCreateCopyPath(currentFile, queryManager);
				
				// Check if move is needed, in case the file is being moved into the current directory
    			if (!newPath.equalsIgnoreCase(currentFile.getParent() + "/"))
    			{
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
				if (!mode.equalsIgnoreCase("41"))
				{
					curDir = getWithoutRoot(new File(newPath));
					curDir = formatForMovedPermanently(curDir);
				}
    		}
    		else if ((query.equalsIgnoreCase("14") || query.equalsIgnoreCase("18")) && ((currentFile.isFile() || currentFile.isDirectory())))
    		{
        		filesList.add(currentFile);	
    		}	
    	}
    	
    	// Zip ("14") or download ("18") the collected files
    	if ((query.equalsIgnoreCase("14") || query.equalsIgnoreCase("18")) && (filesList.size() > 0))
    	{
    		if (query.equalsIgnoreCase("18"))
    		{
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
    		}
    		else // Zip only
    		{
    			MemoryUtils.zipFiles(mContext, filesList.toArray(new File[filesList.size()]), new File(path), null);
    		}
    	}
		sendMovedPermanently(serverComm, getRedirectLocation(curDir, persistantQuery)); 
	}  
    
    // Checks that a relative name does not step out of its directory
    private static boolean isWithinDirectory(String name)
    {
    	for (String segment : name.split("[/\\\\]"))
    	{
    		if (segment.trim().equals(".."))
    		{
    			return false;
    		}
    	}
    	return true;
    }
}
