package com.fentetor.Web;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Fentetor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

public class WebServer extends Thread {

	protected Context mContext;
	
	protected MediaScannerConnection mScanner;
	
	/**
	 * Upload progress as a whole-number percentage. It is volatile because the upload loop writes
	 * it while other threads read it.
	 */
	protected volatile int mProgress;	

	protected String mInternalDir;
	
	protected String[] mExternalDirs;
	
	/**
	 * Use on pre SDK 21 devices
	 */
	public class MonitoredFileOutputStream extends FileOutputStream {
	
		private FileOutputStreamListener listener; 
	
	    /**
	     * The listener must not be null; each write calls it right after the bytes reach the file.
	     */
	    public MonitoredFileOutputStream(File f, FileOutputStreamListener listener) 
	    					throws FileNotFoundException {
	        super(f);      
	        this.listener	= listener;
	    }
	
	    @Override
	    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		    super.write(buffer, byteOffset, byteCount);
		    this.listener.update(byteCount);
		}
		
	    @Override
		public void write(byte[] buffer) throws IOException {
		    super.write(buffer);
		    this.listener.update((long) buffer.length);		    
		}
		
	    @Override
		public void write(int oneByte) throws IOException {
		    super.write(oneByte);
		    this.listener.update((long) 1);
		}	
		
	    @Override
		public void close() throws IOException {
		    super.close();		    
		}
		
	    @Override
		public void flush() throws IOException {
		    super.flush();		    
		}
	}	
	
	/**
	 * Running byte counter for one request. It turns the count into a percentage and publishes it
	 * to mProgress on the enclosing server.
	 */
	public class FileOutputStreamListener {
		
		volatile private int percentage = 0;
		volatile private long length = 0;
		volatile private long bytesWritten = 0;
		
		/**
		 * length is the total the percentage is measured against. bytesWritten is the starting
		 * count, so a listener can continue where an earlier part stopped.
		 */
		public FileOutputStreamListener(long length, long bytesWritten) {
			this.length = length;
			this.bytesWritten = bytesWritten;
		}
		
		public void update(long byteCount) {
			this.bytesWritten += byteCount;
			// The division is done in float so it does not truncate to 0 before scaling. With
			// length 2000 and 500 bytes written, the result is 25. A length of 0 gives Infinity,
			// which the int cast turns into Integer.MAX_VALUE, or NaN, which casts to 0.
			percentage = (int) (((float) this.bytesWritten / (float) this.length) * 100);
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
	 * Reads a multipart upload request and writes each file part into the upload path.
	 * @return false if the form field "301" holds "false", true otherwise
	 * @throws Exception
	 * @throws HttpException
	 */	
	protected boolean processFileUpload(String uploadPath, String mode,
			HttpRequest request, DefaultHttpServerConnection serverConnection,
			boolean pro) throws Exception, HttpException {
		
		// Stays true unless a field named "301" carries "false". Later parts cannot set it back to
		// true.
		boolean result = true;
		mProgress = 0;
		
		String upload = request.getFirstHeader("Content-Type").getValue();
        // Everything after "boundary=" is taken as the boundary, up to the end of the header
        // value. If the header has no "boundary=", indexOf returns -1 and the substring starts at
        // offset 8.
        String boundary = upload.substring(upload.indexOf("boundary=")
                + ("boundary=").length());
        
       	// This is the length of the whole multipart body, including headers and boundaries.
       	// Progress therefore stays below 100 even after every file is written.
       	long length = Long.parseLong(
       			request.getFirstHeader("Content-Length").getValue()); 
       	
        BasicHttpEntityEnclosingRequest enclosingRequest = 
        	new BasicHttpEntityEnclosingRequest(request.getRequestLine());
        // The entity must be received on this connection before getContent can return the body
        // stream.
        serverConnection.receiveRequestEntity(enclosingRequest);
        
        InputStream input = 
                enclosingRequest.getEntity().getContent();
    
        MultipartStream multipartStream = new MultipartStream(input, boundary.getBytes());
     
        // Returns false when the body holds no parts, and then the loop never runs.
        boolean nextPart = multipartStream.skipPreamble();

        long bytesWritten = 0;
        
        while (nextPart) {
            String header = multipartStream.readHeaders();
                      
            int index = header.toLowerCase().indexOf("filename=\"");
            String fileName = null;
            
    		// A part that has no filename attribute is treated as a plain form field below.
    		if (index > -1) {
    			index += "filename=\"".length();
    			int index2 = header.indexOf("\"", index);    			
    			fileName = MemoryUtils.getFileName(header.substring(index,
    					index2).trim());    			
    		}    		
    		    		     
    		String name = null;
            index = header.toLowerCase().indexOf("name=\"");
            
    		if (index > -1) {
    			index += "name=\"".length();
    			int index2 = header.indexOf("\"", index);    			
    			name = header.substring(index,
    					index2).trim();    			
    		}          	
		    
    	    // The field body is read completely, even when it is ignored, because the stream has
    	    // to move past it before readBoundary.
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
     			// A filename attribute that reduces to an empty string aborts the whole request
     			// with an IOException. Files written before that point are kept.
     			if (fileName.length() > 0) {
     				// In mode "6" an existing file with the same name is overwritten. In every
     				// other mode a unique name is generated.
     				if (mode.equalsIgnoreCase("6")) {
     					fileName = uploadPath + fileName;
     				} else {
    					fileName = MemoryUtils.getUniqueFileName(uploadPath + fileName);
     				}
     				
    				File writeFile = new File(fileName);
    				
    				OutputStream output = null;
    				
    				// The listener is seeded with the bytes from earlier file parts. This makes
    				// progress add up across several files in one request.
    				FileOutputStreamListener listener = 
    					new FileOutputStreamListener(length, bytesWritten);
    				
    				// From Lollipop on, the file is opened through the document-file wrapper and
    				// not through the monitored stream. In that case the listener is never
    				// updated, so bytesWritten and mProgress stay where they were.
    				if (Integer.parseInt(Build.VERSION.SDK) >= 
    					Build.VERSION_CODES.LOLLIPOP) {
    					output = MemoryUtils.DocumentFileWrap.createFileOpenOutputStream(mContext, writeFile);
    				} else {
    					output = new MonitoredFileOutputStream(writeFile, listener);
    				}

    				multipartStream.readBodyData(output);
    				
    				// The running total is carried into the next part's listener.
    				bytesWritten = listener.getBytesWritten();
    				
    				output.close();    			

    				try {
  						// A failed media scan does not fail the upload, because the file is
  						// already on disk.
  						MemoryUtils.scanFile(mContext, fileName, null);
	    			} catch (Exception e) {
    				}
    				
    				if (!pro) {
    					incFilesUploaded();
    				}
    			} else {
    				throw new IOException(gS(R.string.filename_not_valied, true, false) + " " + fileName);
    			}
    		}    		
    		
            // Cleared first, so an exception from readBoundary ends the loop and is not rethrown.
            nextPart = false;
            
            try {	    		            	
            	nextPart = multipartStream.readBoundary();            	
            } catch (Exception e) {   
            }
        }
		
		return result;
	}
	
	protected void setRingtone(final String fileName, final int type) {
		try {			
			// mScanner is assigned before connect(), because both callbacks reach the connection
			// through this field.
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
					// The scanner can report other paths. Only the requested file sets the
					// ringtone, and only then is the connection closed.
					if (path.equals(fileName)) { 						
						
						try {
							RingtoneManager.setActualDefaultRingtoneUri(mContext, type, uri);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						mScanner.disconnect();	    							    						
					}
				}
			});
			
			// Any failure while connecting is swallowed, so the caller gets no sign that the
			// ringtone was not set.
			mScanner.connect();	    					    					    					
		} catch (Exception e) {}
	}		
	
	protected String getHTMLTreeviewElement(String color, String mode, String curDir) {
		
		// The mode parameter is appended to every navigation URL the script builds, so the page
		// keeps its mode after a drag or a move.
		String persistantQuery = "";
		
		if (!mode.equalsIgnoreCase("")) {
		    persistantQuery +="&amp;mode=" + StringEscapeUtils.escapeJavaScript(mode);
		}
		
		StringBuilder treeview = new StringBuilder("");
               
		// Mode "41" gets a checkbox tree without the column layout classes.
		if (mode.equalsIgnoreCase("41")) {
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
			// On N and later, doob_tree_root_0 is the internal directory and doob_tree_root_1
			// through doob_tree_root_n are the external directories, in array order. These ids
			// must match the ones built in html_data below.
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
			// Before N, there is one root node, "/", whose id is doob_tree_root.
			treeview.append("\"core\" : { \"initially_open\" : [ \"doob_tree_root\" ] },");
		}
		
		treeview.append("\"cookies\" : { \"cookie_options\" : { path : \"/\" } },");

		if (mode.equalsIgnoreCase("41")) {     	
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
				// The "Root" entry is shown only when "/" can be listed. Its id, doob_tree_root,
				// is not in initially_open, so it starts closed.
				if (rootFile.listFiles() != null) { 
					treeview.append("<li id='doob_tree_root' class='jstree-closed' nodepath='" + "/" + "' rel='root'>" +
							"<a href='" + "/?dirpath=" + "/" + "'>" +
							"Root" +	
							"</a></li>");	
				}						
			}
			
			treeview.append("<li id='doob_tree_root_0' class='jstree-closed' nodepath='" + mInternalDir + "/" + "' rel='root'>" +
				"<a href='" + mInternalDir + "/" + "'>" +
				"Int." +	
				"</a></li>");	
			
			if (mExternalDirs != null && mExternalDirs.length > 0) {
				int i = 1;
				
				for (String dir: mExternalDirs) {
					treeview.append("<li id='doob_tree_root_" + Integer.toString(i) + "' class='jstree-closed' nodepath='" + dir + "/" + "' rel='root'>" +
						"<a href='" + dir + "/" + "'>" +
						"Ext" + Integer.toString(i) + "." +	
						"</a></li>");
					i++;
				}			
				
			}					
			
			treeview.append("\",");					
					
		} else {
			treeview.append("\"data\" : \"" +	
		 		"<li id='doob_tree_root' class='jstree-closed' nodepath='" + 
				"/" + "' rel='root'>" +
				"<a href='" + "/?dirpath=" + "/" + "'>" +
				"/" +	
				"</a></li>" +
		 		"\",");
		}
		
		treeview.append("\"ajax\" : {");
		
		if (mode.equalsIgnoreCase("41")) {
			treeview.append("\"url\" : \"/x99_fentetor_res/x99_fentetor_get_node.html\",");
		}
				
		else {
			treeview.append("\"url\" : \"/x99_fentetor_res/x99_fentetor_get_node_no_files.html\",");
		} 
		
		// The ajax request sends the node's decoded nodepath. A node without attributes requests
		// "/".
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
				   				
		treeview.append("  \"drag_finish\" : function (data) {");
		
		treeview.append("     if (isAnyChecked()) {  ");
		// When items are checked, the multi-select form is submitted with action 43 and the drop
		// target's path. Otherwise the browser navigates with action 42 for the single dragged
		// link.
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
		// Nothing can be dropped onto the top-level "/" node, and only root and folder nodes
		// accept drops, always inside them.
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
		// A node without attributes counts as "page" here, so it is allowed to move, while root
		// nodes are never moved.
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
		// A move is allowed only into a different parent, and only as a child, never before or
		// after a sibling.
		treeview.append("        if (newp[0].id != oldp[0].id) {");
		treeview.append("          return !(m.p === \"before\" || m.p === \"after\");");
		treeview.append("        }");
		treeview.append("        return false;");
		treeview.append("        ");
		treeview.append("      }");
		treeview.append("  }");
		treeview.append("},");
						

		treeview.append("\"types\" : {");
		// -2 switches off the types plugin's child-count and depth checks.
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

		if (mode.equalsIgnoreCase("41")) {
			// The checkbox plugin is loaded only for mode "41", which matches the checkbox block
			// added above.
			treeview.append("\"plugins\" : [ \"themes\", \"html_data\", \"types\", \"cookies\", \"dnd\", \"crrm\", \"checkbox\" ]");
		} else {
			treeview.append("\"plugins\" : [ \"themes\", \"html_data\", \"types\", \"cookies\", \"dnd\", \"crrm\" ]");
		}
		
		// A tree-internal move builds the same action 43 and action 42 requests as drag_finish.
		// Here the source path comes from the moved node's nodepath and not from a link href.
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
}
