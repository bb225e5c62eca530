package com.fentetor.Web;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Common.StaticWraps;
import com.fentetor.Fentetor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpResponse;

public class WebServer extends Thread {

    /** Application context. */
    protected Context mContext;
    /** Current progress of a running operation. */
    protected volatile int mProgress;
    /** IP */
    protected String mIP;
    /** Port to listen for */
    protected int mPort;
    /** Whether the server uses SSL */
    protected boolean mSSL;
    /** Battery remaining */
    protected String mBattRemaining;
    
    /** Comparators */
    Comparator<File> mLastModDesc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
		}
	};
	
	Comparator<File> mLastModAsc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
		}
	};

	Comparator<File> mSizeDesc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
            return Long.valueOf(f2.length()).compareTo(f1.length());
		}
	};

	Comparator<File> mSizeAsc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
            return Long.valueOf(f1.length()).compareTo(f2.length());
		}
	};
	
	Comparator<File> mNameDesc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return f2.getName().compareToIgnoreCase(f1.getName());
		}
	};

	Comparator<File> mNameAsc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};
	
	/**
     * Send not found.
     * 
     * @throws UnsupportedEncodingException
     * @throws HttpException
     * @throws IOException
     */
    protected void sendNotFound(DefaultHttpServerConnection serverConnection)
            throws UnsupportedEncodingException, HttpException, IOException {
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
        StreamingZIPEntity entity;
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "application/zip");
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
        if (icon && MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.picture))) {
            Bitmap rbm = null;
            
            if (Integer.parseInt(Build.VERSION.SDK) >= 5)
                rbm = StaticWraps.PicThumbnailWrap.getMicroThumbnail(mContext, file.getAbsolutePath(), 20, 20);
            
            if (rbm == null) {
                sendResourceContent(serverConnection, R.raw.picture, "image/png", false);
            }
            
            else {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                rbm.compress(Bitmap.CompressFormat.JPEG, 100, output);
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
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            if (options.outWidth == -1 || options.outHeight == -1)
                throw new IOException();
            
            /**
             * Check if we need to scale the pic.
             * If no, serve it directly.
             */
            
            if (!GeneralUtils.needsScaling(file.getAbsolutePath(), 120, 180)) {
                sendFileContent(serverConnection, file);
            } else {
            
	            if (Integer.parseInt(Build.VERSION.SDK) >= 5)
	                rbm = StaticWraps.PicThumbnailWrap.getMiniThumbnail(mContext, file.getAbsolutePath(), 120, 180);
	            else
	                rbm = GeneralUtils.getTargetBitmap(GeneralUtils.getScaledBitmap(file.getAbsolutePath(), 120), 120, 180);
	            if (rbm == null) {
	                sendResourceContent(serverConnection, R.raw.picture, "image/png", false);
	            } else {
	                ByteArrayOutputStream output = new ByteArrayOutputStream();
	                rbm.compress(Bitmap.CompressFormat.JPEG, 80, output);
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
            if (icon && MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film))) {
                Bitmap rbm = null;
                
                if (Integer.parseInt(Build.VERSION.SDK) >= 5)
                    rbm = StaticWraps.VidThumbnailWrap.getMicroThumbnail(mContext, file.getAbsolutePath(), 20, 20);
            
                if (rbm == null) {
                    sendResourceContent(serverConnection, R.raw.film, "image/png", false);
                }
                
                else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    rbm.compress(Bitmap.CompressFormat.JPEG, 100, output);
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
                    rbm = StaticWraps.VidThumbnailWrap.getMiniThumbnail(mContext, file.getAbsolutePath(), 120, 180);
                
                if (rbm == null) {
                    sendResourceContent(serverConnection, R.raw.film, "image/png", false);
                } else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    rbm.compress(Bitmap.CompressFormat.JPEG, 80, output);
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
        		Bitmap rbm = StaticWraps.AppThumbnailWrap.getThumbnail(mContext, file.getAbsolutePath(), 20, 20);

        		if (rbm == null) {
            		sendResourceContent(serverConnection, R.raw.zip, "image/png", false);
        		} else {
        			ByteArrayOutputStream output = new ByteArrayOutputStream();
        			rbm.compress(Bitmap.CompressFormat.JPEG, 100, output);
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
        		Bitmap rbm = StaticWraps.AppThumbnailWrap.getThumbnail(mContext, file.getAbsolutePath(), 72, 72);

        		if (rbm == null) {
            		sendResourceContent(serverConnection, R.raw.zip, "image/png", false);
        		} else {
        			ByteArrayOutputStream output = new ByteArrayOutputStream();
        			rbm.compress(Bitmap.CompressFormat.JPEG, 100, output);
        			HttpResponse response;
        			response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        			response.setHeader("Content-Type", "image/jpeg");
        			response.setHeader("Content-Length", "" + output.size());
        			response.setEntity(new ByteArrayEntity(output.toByteArray()));
		            
        			serverConnection.sendResponseHeader(response);
        			serverConnection.sendResponseEntity(response);
        		}
            }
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
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Type", "text/xml");
        
        String dirSize = "N/A";
        
        try {
            dirSize = MemoryUtils.formatSize(MemoryUtils.getDirectoryUsedSpace(file));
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
        File d1 = new File(dir);
        
        try {
            File[] files = d1.listFiles();
            
            if (files != null && files.length > 0) {
        		Comparator<File> comp;
        		
            	if (order.equalsIgnoreCase("7"))
            		comp = mLastModDesc;
            	else if (order.equalsIgnoreCase("8"))
            		comp = mLastModAsc;
            	else if (order.equalsIgnoreCase("11"))
        			comp = mSizeDesc;
            	else if (order.equalsIgnoreCase("12"))
        			comp = mSizeAsc;
            	else if (order.equalsIgnoreCase("9"))
        			comp = mNameDesc;
            	else if (order.equalsIgnoreCase("10"))
        			comp = mNameAsc;
            	else if (order.equalsIgnoreCase("15"))
            		comp = mTypeDesc;
            	else if (order.equalsIgnoreCase("16"))
            		comp = mTypeAsc;
            	else
        			comp = mNameAsc;

            	Arrays.sort(files, comp);
            			
                for (File file:files) {
                    if (MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.music)) ||
                            MemoryUtils.checkExtInList(file, mContext.getResources().getStringArray(R.array.film))) {
                        try {
                            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection,
                                    MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()}, null);
                            
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                extInf = "#EXTINF:-1," + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)) + " - " +
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)) + "\n";
                            } else {
                                extInf = "#EXTINF:-1,Unknown Artist - " + file.getName() + "\n";
                            }
                            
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
            playlist = "#EXTM3U\n\n";
        }

        StringEntity stringEntity = new StringEntity(playlist);
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Content-Length", "" + playlist.length());
        response.setHeader("Content-Disposition", "attachment; filename=\"" + d1.getName() + "_playlist.m3u\"");
        response.setHeader("Content-Type", "audio/x-mpegurl");
        response.setEntity(stringEntity);
        serverConnection.sendResponseHeader(response);
        serverConnection.sendResponseEntity(response);
    }
}
