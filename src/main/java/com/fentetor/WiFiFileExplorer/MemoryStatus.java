/*
 * Reports free and total space on the data partition and on external storage, formats byte counts
 * for display, and carries out the explorer's file operations: unique naming, extension lookup,
 * copying, recursive deletion, zipping and unzipping. Copy and zip pass their output name through
 * getUniqueFileName, so they never replace an existing file, while unzip writes entries beside the
 * archive and does overwrite them. copyFile, deleteDirectory, zipDirectory and unzipFile turn any
 * exception into an IOException with a fixed message, so the original cause is lost. External
 * sizes come back as ERROR when storage is not mounted, and formatSize shows that as NIL.
 */
package com.fentetor.WiFiFileExplorer;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class MemoryStatus {
	/**
	 * Placeholder text that formatSize returns for negative sizes.
	 */
	final static String NIL = "-";
	/**
	 * Sentinel returned by the external-memory methods when storage is not mounted. formatSize
	 * shows any size not greater than it as NIL.
	 */
	final static int ERROR = -1;
	

    //
    // Get sdcard status.
    //
    
    public static boolean externalMemoryAvailable() {
            // Only the exact mounted state counts as available. Read-only, removed or unmounted
            // storage returns false.
            return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED
);
            }
    
    public static String externalMemoryName()
    {
    	return 	android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    public static long getAvailableInternalMemorySize() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Bytes come from the blocks available to the app times the block size. The product is
            // a long, so large volumes do not wrap at int range.
            return availableBlocks * blockSize;
            }
    
    public static long getTotalInternalMemorySize() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
            }

    public static long getAvailableExternalMemorySize() {
    	// Stays ERROR when external storage is not mounted, so callers can tell missing storage
    	// from full storage.
    	long available = ERROR;
    	
            if(externalMemoryAvailable()){
                    File path = android.os.Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getAbsolutePath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    available = availableBlocks * blockSize;
            }

            return available;
    }
    
    public static long getTotalExternalMemorySize() {
    	long total = ERROR;
    	
            if(externalMemoryAvailable()){
                    File path = android.os.Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getAbsolutePath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    total = totalBlocks * blockSize;
            }

            return total;
    }
    
    public static String formatSize(long size) 
    {
        String fileSizeS = NIL;
                float fileSize = size;
        
        // Only non-negative sizes are formatted; ERROR and any other negative value return NIL.
        // Zero gives "0.0 bytes".
        if(size>ERROR) {
        	fileSizeS =  fileSize + " bytes";

        	if (fileSize >= 1024) {
                // Each step divides by 1024 and rounds to two decimals before the next comparison.
                // For example, 1536 becomes 1.5 KB, and 1572864 becomes 1536.0 KB and then 1.5 MB.
                fileSize = Math.round((fileSize/1024)*100)/100f;
                fileSizeS = fileSize+" KB";

                if (fileSize >= 1024) {
                    fileSize = Math.round((fileSize/1024)*100)/100f;
                    fileSizeS = fileSize+" MB";

                    if (fileSize >= 1024) {
                            fileSize = Math.round((fileSize/1024)*100)/100f;
                            fileSizeS = fileSize+" GB";
                    }                               
                }
        	}
        }
        
        return fileSizeS;
    }
    
	// モディファイ日付の取得
	public static String getTimestamp(File file)
	{
		// Uses the default locale and time zone, with a 24-hour clock and dots between hour,
		// minute and second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return formatter.format(new Date(file.lastModified()));
	}


	// ユニークファイル名の生成
	public static String getUniqueFileName(String fullPathFileName)
	{
		// A path that does not exist is returned unchanged. Otherwise a counter prefix is tried
		// from 2 upward until a free name is found: /sd/a.txt becomes /sd/(2) a.txt, then /sd/(3)
		// a.txt.
		String r = fullPathFileName;
		
		try {
			File f = new File(fullPathFileName);
			String n = f.getName();
			String path = f.getParent()+"/";
			long i = 2;
			
			while(f.exists())
			{
				r = path+"("+i+") "+n;
				f = new File(r);
				i++;
			}
		}catch(Exception ex) { ex.printStackTrace(); }
		
		return r;
	}
	
	// ファイルの拡張子の取得
	public static String getExtension(File file)
	{
		String r = "";;
		
		try {
			String name = file.getName();
			// lastIndexOf takes the final suffix, so "a.tar.gz" gives "gz". The range test rejects
			// a leading dot (".nomedia" gives "") and a trailing dot ("a." gives "").
			int i = name.lastIndexOf('.');

			// Directories have no extension, even when their name contains a dot.
			if(file.isDirectory()) {
				r = "";
				
			} else if (i>0 &&  i < name.length() - 1) {
				r = name.substring(i+1);
			}
		}catch(Exception ex) { ex.printStackTrace(); }
		
		return r;
	}


	//ファイルのコピー
	public static void copyFile(File source, String dest_path) throws IOException
	{
		try {
				// The destination name is made unique first, so an existing file at dest_path is
				// kept and the copy gets a "(n) " prefix.
				File destination = new File(getUniqueFileName(dest_path));
		        InputStream in = new FileInputStream(source);
		        OutputStream out = new FileOutputStream(destination);

		        byte[] buf = new byte[1024];
		        int len;
		        // read returns -1 at end of stream, which ends the loop. The 1 KB buffer bounds
		        // memory use for any file size.
		        while ((len = in.read(buf)) > 0){
		        	out.write(buf, 0, len);
		        }

		        in.close();
		        out.close();

		}catch(Exception ex) { throw new IOException("File copy failed!"); }
	}
	

	//	ディレクトリの削除
	public static void deleteDirectory(File dir_path) throws IOException
	{
		try {

				// Children are removed depth-first because a directory can only be deleted once it
				// is empty. The results of the individual deletes are not checked.
				File[] files = dir_path.listFiles();
				int i = 0;
				
				while(i<files.length)
				{
					if(files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
					
					i++;
				}
				
				dir_path.delete();

		}catch(Exception ex) { throw new IOException("Directory delete failed!"); }
	}

	
	//	ディレクトリの圧縮
	public static String zipDirectory(String dir_path, File zdir_path, ZipOutputStream zip) throws IOException
	{
		// Stays empty in recursive calls; only the top-level call returns the path of the archive
		// it created.
		String r = "";
		
		try {

			boolean is_root = false;
			
			// A null stream marks the top-level call, which owns the archive: it creates the
			// archive and closes it at the end. Nested calls only add entries to the shared
			// stream.
			if(zip==null) {
				is_root = true;
			}

			File dir = new File(dir_path);
			
	        if(is_root) {
	     		// The archive is placed beside the directory as "<dir>.zip", with a "(n) " prefix
	     		// if that name is taken.
	     		r = getUniqueFileName(dir.getAbsolutePath()+".zip");
	    		File zfile = new File(r);
	    		zip =  new ZipOutputStream(new FileOutputStream(zfile));
	        }

			// The top-level directory becomes the base that every entry name is relative to, and
			// it is passed unchanged to nested calls.
			if(zdir_path==null) {
				zdir_path=dir;
			}

			byte[] buf = new byte[1024];
	        int len;

			File[] files = dir.listFiles();
			int i = 0;
			
			while(i<files.length)
			{
				if(!files[i].isDirectory()) {
			        InputStream in = new FileInputStream(files[i]);
			        
			        // Entry names drop the base path and its separator: base /sd/docs and file
			        // /sd/docs/a/b.txt give "a/b.txt". Directories get no entries of their own, so
			        // empty ones are not stored.
			        zip.putNextEntry(new ZipEntry(files[i].getAbsolutePath().substring((zdir_path.getAbsolutePath().length()+1))));
			        while ((len = in.read(buf)) > 0){
			        	zip.write(buf, 0, len);
			        }
			            
			        in.close();
			        zip.closeEntry();
				} else {
					zipDirectory(files[i].getAbsolutePath(), zdir_path, zip);
				}
				
				i++;
			}
			
	        if(is_root) {
	        	zip.close();
	        }

		}catch(Exception ex) { throw new IOException("Zip failed!"); }
		
		return r;
	}
	
	
	//	ZIPファイルの解凍
	public static void unzipFile(File file) throws IOException
	{
		try (ZipFile zip = new ZipFile(file)) {

				    byte[] buf = new byte[1024];
				    int len;			

				    // entries must stay inside the archive's folder
				    String destDir = new File(file.getAbsolutePath()).getParentFile().getCanonicalPath() + File.separator;

					Enumeration<? extends ZipEntry> e = zip.entries();
				    
				    while (e.hasMoreElements()) {
				    	
				    	ZipEntry entry = e.nextElement();
				    	File f = new File(file.getParent(), entry.getName());

				    	// Entries that resolve outside the folder are skipped silently rather than
				    	// failing the whole extraction.
				    	if (!f.getCanonicalPath().startsWith(destDir)) {
				    		continue;
				    	}
				        
				        if (entry.isDirectory()) {
				            // ディレクトリの場合書庫から出して作成
				            if (!f.exists()) {
				            	f.mkdirs();
				            }
				        } else {
				            
				            // 親をとりあえず作成
				            if(!f.getParentFile().exists()) {
				                f.getParentFile().mkdirs();
				            }
				        
				            // コピー
				            InputStream in = zip.getInputStream(entry);
				            // An existing file with the same name is overwritten.
				            OutputStream out = new FileOutputStream(f);
				            while((len = in.read(buf)) > 0){
				            	out.write(buf, 0, len);
				            }
				            
				            in.close();
				            out.close();
				        }
				        
				    }

		}catch(Exception ex) { throw new IOException("Unzip failed!"); }
	}	


}
