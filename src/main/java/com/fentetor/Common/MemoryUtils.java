/*
 * Static helpers for Android storage and files: free and total space from StatFs, size and time
 * formatting, and copying, moving, renaming, deleting, zipping and unzipping files and folders. On
 * API level 21 and above most writes go through the nested DocumentFileWrap. It maps a
 * java.io.File to a DocumentFile, either under a tree URI that verifyUriPermission saved in shared
 * preferences or straight from the path; below that level plain java.io calls are used. After most
 * changes the media store is updated: scanFile indexes a new path unless an ancestor folder holds
 * a .nomedia file, and scanFileDelete rescans an old path and removes its media store row.
 * renameFile, the zip methods and the path-taking copy and move methods call getUniqueFileName to
 * avoid overwriting.
 */
package com.fentetor.Common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import com.fentetor.Fentetor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class MemoryUtils {

    /**
     * Well-known folder names on external storage; getDCIMCameraDirectory builds its candidate
     * paths from DCIM_NAME and CAMERA_NAME.
     */
    public static final String DCIM_NAME = "DCIM";
    public static final String CAMERA_NAME = "Camera";
    public static final String ONEHUNDREDANDRO_NAME = "100ANDRO";
    public static final String ONEHUNDREDMEDIA_NAME = "100MEDIA";
    /**
     * Text that formatSize returns for any size not above ERROR, including the -1 that the
     * external-memory getters return when no external storage is mounted.
     */
    public static final String NIL = "-";
    /**
     * Sentinel used by formatSize: only sizes strictly greater than this value are formatted as
     * bytes, KB, MB or GB.
     */
    public static final int ERROR = -1;

    /**
     * Check if there is external memory
     * @return true if memory available
     */
    public static boolean externalMemoryAvailable() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only also makes this return
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * External memory base path
     * @return path name
     */
    public static String externalMemoryName() {
        // Root of primary shared storage; fromFileInTreeURI and SDCardWrap compare paths against
        // this string to tell primary storage from removable cards.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Internal memory base path
     * @return path name
     */
    public static String intenalMemoryName() {
            // Path of the data partition, the same directory that the two internal size methods
            // below pass to StatFs.
            return Environment.getDataDirectory().getAbsolutePath();
    }


    /**
     * Available internal memory
     *
     * @return free memory in bytes
     */
    public static long getAvailableInternalMemorySize() {
        // StatFs reports the whole file system that holds the data directory, not the size of that
        // folder's contents.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are available blocks times block size, both held as long, e.g. 1,000,000
        // blocks of 4096 bytes give 4,096,000,000, a value too large for an int.
        return availableBlocks * blockSize;
    }

    /**
     * Max internal memory
     *
     * @return total memory in bytes
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Same product as above but over every block of the file system, so the result includes
        // blocks that apps cannot use.
        return totalBlocks * blockSize;
    }

    /**
     * Available external memory
     *
     * @return free memory in bytes
     */
    public static long getAvailableExternalMemorySize() {
        // The -1 returned when storage is not mounted is what formatSize turns into NIL.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return getAvailableExternalMemorySize(path.getAbsolutePath());
        } else {
            return -1;
        }
    }

    /**
     * Max external memory
     *
     * @return total memory in bytes
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return getTotalExternalMemorySize(path.getAbsolutePath());
        } else {
            return -1;
        }
    }

    /**
     * Available external memory
     * @param path path to check
     * @return free memory in bytes
     */
    public static long getAvailableExternalMemorySize(String path) {
        // Takes any path, so it also works for removable-card roots such as those from
        // SDCardWrap.getSDCardPaths; StatFs measures the file system that holds the path.
        StatFs stat = new StatFs(path);
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Max external memory
     * @param path path to check
     * @return total memory in bytes
     */
    public static long getTotalExternalMemorySize(String path) {
        // Total counterpart of the method above, multiplying all blocks of the path's file system
        // by the block size.
        StatFs stat = new StatFs(path);
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Get directory/file size
     * @param dir directory/file
     * @return size in bytes
     */
    public static long getDirectorySize(File dir) {
        // Sums file lengths depth first; a path that is neither a file nor a directory, such as
        // one that does not exist, yields 0, and a folder whose listFiles returns null adds
        // nothing.
        long size = 0;
        if (dir.isFile()) {
            size = dir.length();
        } else if (dir.isDirectory()) {
            File[] subFiles = dir.listFiles();
            if (subFiles != null) {
                for (File file : subFiles) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        // Each subfolder adds its own recursive total, so the result covers the
                        // whole subtree.
                        size += getDirectorySize(file);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Get directory used space in memory
     * @param dir directory
     * @return used memory in bytes
     */
    @SuppressWarnings("deprecation")
    public static long getDirectoryUsedSpace(File dir) {
        // Unlike getDirectorySize this measures the whole file system holding dir, not the files
        // inside it: (total - available) blocks times block size, e.g. (1000 - 400) x 4096 =
        // 2,457,600 bytes.
        StatFs stat = new StatFs(dir.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        return (totalBlocks - availableBlocks) * blockSize;
    }

    /**
     * Format size
     * @param size size
     * @return string representation of the size
     */
    public static String formatSize(long size) {
        // Starts as NIL so that ERROR and every negative size print as a dash.
        String fileSizeS = NIL;
        if (size > ERROR) {
            // Working in float lets each unit step keep two decimals; below 1 KB the float prints
            // as is, so 500 gives "500.0 bytes".
            float fileSize = size;
            fileSizeS = "" + fileSize + " bytes";
            if (fileSize >= 1024) {
                // Each step divides by 1024 and rounds to two decimals by scaling by 100: 1536
                // gives 1.5 KB, and 1,572,864 gives 1536.0 KB, which is still at least 1024, then
                // 1.5 MB.
                fileSize = Math.round(fileSize / 1024f * 100d) / 100f;
                fileSizeS = "" + fileSize + " KB";
                if (fileSize >= 1024) {
                    fileSize = Math.round(fileSize / 1024f * 100d) / 100f;
                    fileSizeS = "" + fileSize + " MB";
                    // GB is the largest unit, so 5 TB comes out as "5120.0 GB".
                    if (fileSize >= 1024) {
                        fileSize = Math.round(fileSize / 1024f * 100d) / 100f;
                        fileSizeS = "" + fileSize + " GB";
                    }
                }
            }
        }
        return fileSizeS;
    }

    /**
     * Timestamp from a file
     * @param file file
     * @return timestamp string representation
     */
    public static String getTimestamp(File file) {
        // The time uses dots rather than colons, and zipFiles places this string into an archive
        // file name; a new SimpleDateFormat per call uses the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        Date date = new Date(file.lastModified());
        return formatter.format(date);
    }

    /**
     * Get timestamp
     * @return timestamp string representation
     */
    public static String getTimestamp() {
        // Same pattern for the current time, so two calls within the same second return equal
        // strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * Get timestamp filename
     * @return timestamp string representation
     */
    public static String getTimestampFilename() {
        // Adds milliseconds, so only calls in the same millisecond give equal strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    /**
     * Get unique file name
     * @param fileName file name
     * @return unique file name
     */
    public static String getUniqueFileName(String fileName) {
        String newFileName = fileName;
        try {
            long i = 2;
            File f = new File(newFileName);
            String name = f.getName();
            String parent = f.getParent() + "/";
            while (f.exists()) {
                // The counter goes in front of the whole name, so the extension stays last and the
                // file keeps its type.
                newFileName = parent + "(" + i + ") " + name;
                f = new File(newFileName);
                i++;
            }
        } catch (Exception e) {
            // On any failure the stack trace is printed and the latest name built is returned.
            e.printStackTrace();
        }
        return newFileName;
    }

    /**
     * Get file extension
     * @param file file
     * @return file extension
     */
    public static String getExtension(File file) {
        // Returns the text after the last dot with its case kept, e.g. "photo.JPG" gives "JPG";
        // directories, names with no dot, a leading-only dot as in ".nomedia" and a trailing dot
        // as in "a." all give an empty string.
        String ext = "";
        try {
            String s = file.getName();
            int i = s.lastIndexOf('.');
            if (file.isDirectory()) {
                ext = "";
            } else {
                if (i > 0 && i < s.length() - 1) {
                    ext = s.substring(i + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    /**
     * Check extension in list
     * @param file file
     * @param extensions list of extensions
     * @return true if extension found
     */
    public static boolean checkExtInList(File file, String[] extensions) {
        // Case-insensitive comparison, so "JPG" matches "jpg"; a file without an extension only
        // matches an empty entry in the list.
        boolean found = false;
        String ext = getExtension(file);
        for (String exts : extensions) {
            if (ext.equalsIgnoreCase(exts)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Create directory
     * @param dir directory path
     * @return true on success
     */
    public static boolean createDirectory(Context ct, String dir) {
        return createDirectory(ct, new File(dir));
    }

    /**
     * Create directory
     * @param directory directory
     * @return true on success
     */
    public static boolean createDirectory(Context ct, File directory) {
        boolean result = true;
        // Build.VERSION.SDK is the API level as a string; it is parsed to a number here and in the
        // other version checks, most of which compare with 21 (LOLLIPOP).
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 DocumentFileWrap creates only the last path element inside an existing
            // parent, while mkdirs below also makes missing parents.
            result = DocumentFileWrap.createDirectory(ct, directory);
        } else {
            try {
                // An existing directory counts as success.
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        result = false;
                    }
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Rename file
     *
     * @param origPath
     *            original path
     * @param newPath
     *            new path
     * @return true on success
     */
    public static boolean renameFile(Context ct, String origPath, String newPath) {
        return renameFile(ct, new File(origPath), new File(newPath));
    }

    /**
     * Rename file
     *
     * @param origFile
     *            original file
     * @param newFile
     *            new file
     * @return true on success
     */
    public static boolean renameFile(Context ct, File origFile, File newFile) {
        // Returns false when the source does not exist; paths equal ignoring case count as already
        // renamed and nothing on disk or in the media store changes.
        boolean result = false;
        try {
            if (origFile.exists()) {
                if (origFile.getAbsolutePath().equalsIgnoreCase(newFile.getAbsolutePath())) {
                    result = true;
                } else {
                    if (newFile.exists()) {
                        // A taken target name gets a counter prefix instead of being overwritten,
                        // so the file can end up as "(2) name" rather than the name asked for.
                        newFile = new File(getUniqueFileName(newFile.getAbsolutePath()));
                    }
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                        // DocumentFileWrap.renameTo passes only newFile's name, so on this branch
                        // the folder part of newFile is not used.
                        result = DocumentFileWrap.renameTo(ct, origFile, newFile);
                    } else {
                        result = origFile.renameTo(newFile);
                    }
                    // Both media store updates run whether or not the rename succeeded, and their
                    // exceptions are swallowed so they never change the result.
                    try {
                        scanFileDelete(ct, origFile.getAbsolutePath(), null);
                    } catch (Exception e) {
                    }
                    try {
                        scanFile(ct, newFile.getAbsolutePath(), null);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Copy file
     * @param src source file
     * @param dest destiny path
     * @return new file path on success
     * @throws
     *             IOException on failure
     */
    public static String copyFile(Context ct, File src, String dest) throws IOException {
        // The destination path is made unique first, so this overload does not overwrite an
        // existing file; the File overload below takes dest as given.
        return copyFile(ct, src, new File(getUniqueFileName(dest)));
    }

    /**
     * Copy file
     *
     * @param src
     *            source file
     * @param dest
     *            destiny file
     * @return new file path on success
     * @throws IOException
     *             on failure
     */
    public static String copyFile(Context ct, File src, File dest) throws IOException {
        // Copies in 1 KB chunks and returns dest's absolute path, which is taken before any data
        // moves.
        String result;
        try {
            result = dest.getAbsolutePath();
            InputStream in = new FileInputStream(src);
            OutputStream out;
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                // createFileOpenOutputStream returns null when the document cannot be created; the
                // write below then throws, which surfaces as the IOException.
                out = DocumentFileWrap.createFileOpenOutputStream(ct, dest);
            } else {
                out = new FileOutputStream(dest);
            }
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the loop stops on any count that is not
            // positive.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            // Every failure, including a missing source, becomes this one IOException, and the
            // original exception is not attached.
            throw new IOException("File copy failed!");
        }
        try {
            // The scan runs only after both streams are closed, and its failures do not affect the
            // returned path.
            scanFile(ct, result, null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Move file
     * @param src source file
     * @param dest destiny path
     * @return new file path on success
     * @throws IOException on failure
     */
    public static String moveFile(Context ct, File src, String dest) throws IOException {
        // The source path is kept so that its media store row can be cleared after a successful
        // rename.
        String result, orig = src.getAbsolutePath();
        // The copy fallback passes dest again and getUniqueFileName gives the same name, as long
        // as the failed rename did not create destFile.
        File destFile = new File(getUniqueFileName(dest));
        boolean success;
        try {
            // From API 21 no rename is tried, so every move there is a copy followed by deleting
            // the source.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                success = false;
            } else {
                success = src.renameTo(destFile);
            }
            if (!success) {
                // The source is deleted only after copyFile returns; copyFile scans the new file
                // and deleteFile clears the old row, so this path returns early and skips the
                // scans below.
                result = copyFile(ct, src, dest);
                deleteFile(ct, src);
                return result;
            }
            result = destFile.getAbsolutePath();
        } catch (Exception e) {
            // A rename that throws also falls back to copy and delete; if this copy throws, its
            // IOException reaches the caller and the source stays in place.
            result = copyFile(ct, src, dest);
            deleteFile(ct, src);
            return result;
        }
        try {
            // Only a plain rename gets here, so the media store is told about both the new and the
            // old path.
            scanFile(ct, result, null);
        } catch (Exception e) {
        }
        try {
            scanFileDelete(ct, orig, null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Copy directory recursively.
     * @param src source directory
     * @param dest destiny path
     * @throws IOException on failure
     */
    public static String copyDirectory(Context ct, File src, String dest) throws IOException {
        // Only the top-level destination folder is made unique; entries inside it keep their
        // names.
        return copyDirectory(ct, src, new File(getUniqueFileName(dest)));
    }

    /**
     * Copy directory recursively.
     * @param src source directory
     * @param dest destiny directory
     * @throws IOException on failure
     */
    public static String copyDirectory(Context ct, File src, File dest) throws IOException {
        // Walks the tree depth first: each folder is created before its contents, and files go to
        // copyFile(File, File), which does not rename on a clash.
        try {
            String result = dest.getAbsolutePath();
            if (src.isDirectory()) {
                // An existing dest counts as created, so copying into an existing folder merges
                // into it.
                if (!createDirectory(ct, dest)) {
                    throw new IOException("Could not create directory!");
                }
                // src.list() returns null for an unreadable folder; the loop then throws and ends
                // in the generic IOException.
                String[] files = src.list();
                 for (String file : files) {
					File origFile = new File(src, file);
					File newFile = new File(dest, file);
					copyDirectory(ct, origFile, newFile);
                }
            } else {
                copyFile(ct, src, dest);
            }
            return result;
        } catch (Exception e) {
            // A failure anywhere in the tree becomes one IOException, while entries already copied
            // stay at the destination.
            throw new IOException("Directory copy failed!");
        }
    }

    /**
     * Move directory
     * @param src source directory
     * @param dest new directory path
     * @return new directory path on success
     * @throws IOException on failure
     */
    public static String moveDirectory(Context ct, File src, String dest) throws IOException {
        // Same steps as moveFile, but with copyDirectory and deleteDirectory as the fallback pair.
        String result, orig = src.getAbsolutePath();
        File destDir = new File(getUniqueFileName(dest));
        boolean success;
        try {
            // From API 21 the move is always a recursive copy followed by a recursive delete.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                success = false;
            } else {
                success = src.renameTo(destDir);
            }
            if (!success) {
                result = copyDirectory(ct, src, dest);
                // deleteDirectory runs only after copyDirectory returned, so a failed copy leaves
                // the source tree in place.
                deleteDirectory(ct, src);
                return result;
            }
            result = destDir.getAbsolutePath();
        } catch (Exception e) {
            result = copyDirectory(ct, src, dest);
            deleteDirectory(ct, src);
            return result;
        }
        try {
            // After a plain rename, the new folder path is handed to the media scanner and the old
            // path is cleared.
            scanFile(ct, result, null);
        } catch (Exception e) {
        }
        try {
            scanFileDelete(ct, orig, null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Delete file
     * @param file file
     * @throws IOException on failure
     */
    public static void deleteFile(Context ct, File file) throws IOException {
        // Asks the media store to rescan and drop the path, then deletes the file; the scan runs
        // asynchronously, and every error, including a failed delete, is swallowed, so no
        // IOException leaves this method.
        try {
            try {
                scanFileDelete(ct, file.getAbsolutePath(), null);
            } catch (Exception e) {
            }
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                DocumentFileWrap.delete(ct, file);
            } else {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delete directory recursively.
     * @param dir directory
     * @throws IOException on failure
     */
    public static void deleteDirectory(Context ct, File dir) throws IOException {
        // Deletes every child first, because File.delete only removes empty directories, then
        // removes the directory itself.
        try {
            // listFiles returns null for a path that is not a readable directory; the loop then
            // throws and the call fails with IOException.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(ct, file);
                } else {
                    deleteFile(ct, file);
                }
            }
            // The result of the final delete is ignored, so a directory left behind raises no
            // error.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                DocumentFileWrap.delete(ct, dir);
            } else {
                dir.delete();
            }
        } catch (Exception e) {
            throw new IOException("Directory delete failed!");
        }
    }

    /**
     * Manage .nomedia and rescan folder
     * @param dir directory
     * @param add true to add, false to delete
     * @throws IOException on failure
     */
    public static void manageNomediaFileRescan(Context ct, File dir, boolean add) throws IOException {
        // After the .nomedia change, ACTION_MEDIA_MOUNTED is broadcast for the whole primary
        // storage root to prompt a rescan; a failed broadcast is only printed, while a failed
        // .nomedia change raises IOException.
        try {
            manageNomediaFile(ct, dir, add);
            try {
                ct.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + MemoryUtils.externalMemoryName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            throw new IOException("Manage .nomedia and rescan failed!");
        }
    }

    /**
     * Manage .nomedia
     * @param dir directory
     * @param add true to add, false to delete
     * @throws IOException on failure
     */
    public static void manageNomediaFile(Context ct, File dir, boolean add) throws IOException {
        try {
            // Does nothing unless dir is an existing directory; adding is skipped when the marker
            // exists and removal when it does not, so repeated calls change nothing.
            if (dir.isDirectory()) {
                // A .nomedia file in a folder keeps it out of media scans, and scanFile below also
                // checks for it in every ancestor.
                File nmfile = new File(dir.getAbsolutePath() + "/.nomedia");
                if (add) {
                    if (!nmfile.exists()) {
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                            DocumentFileWrap.createFile(ct, nmfile);
                        } else {
                            nmfile.createNewFile();
                        }
                    }
                } else {
                    if (nmfile.exists()) {
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                            DocumentFileWrap.delete(ct, nmfile);
                        } else {
                            nmfile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException("Manage .nomedia failed!");
        }
    }

    /**
     * Scan file
     * @param context context
     * @param path path
     * @param mimeType optional mimeType
     */
    public static void scanFile(Context context, String path, String mimeType) {
        // Only paths that exist are scanned.
        boolean hasNomediaFile = false;
        File file = new File(path);
        if (file.exists()) {
            File parent = file.getParentFile();
            // Climbs every ancestor up to the root, so a .nomedia anywhere above stops the scan,
            // e.g. /sdcard/Pics/.nomedia stops a scan of /sdcard/Pics/trip/a.jpg.
            while (parent != null && !hasNomediaFile) {
                File nmfile = new File(parent.getAbsolutePath() + "/.nomedia");
                if (nmfile.exists()) {
                    hasNomediaFile = true;
                }
                parent = parent.getParentFile();
            }
            if (!hasNomediaFile) {
                // The client needs the connection to request the scan and disconnect, while the
                // connection takes the client in its constructor, so the connection is attached
                // with setConnection before connect.
                ScanFileClient client = new ScanFileClient(path, mimeType);
                MediaScannerConnection connection = new MediaScannerConnection(context, client);
                client.setConnection(connection);
                // connect returns at once; the scan is requested later in onMediaScannerConnected.
                connection.connect();
            }
        }
    }

    /** The file client. */
    private static final class ScanFileClient implements MediaScannerConnection.MediaScannerConnectionClient {
        /** The path. */
        private final String path;

        /** The mime type. */
        private final String mimeType;

        /** The connection. */
        MediaScannerConnection connection;

        /**
         * Instantiates a new media scanner file.
         * @param path
         *            the path
         * @param mimeType
         *            the mime type
         */
        public ScanFileClient(final String path, final String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        /**
         * Must be called before connect, because onMediaScannerConnected reads this field.
         */
        void setConnection(MediaScannerConnection connection) {
            this.connection = connection;
        }

        /*
         * (non-Javadoc)
         * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
         */
        public void onMediaScannerConnected() {
            try {
                // Requests one scan of the stored path; a null mimeType lets the scanner infer the
                // type from the extension, and errors here are ignored.
                this.connection.scanFile(this.path, this.mimeType);
            } catch (Exception e) {
            }
        }

        /*
         * (non-Javadoc)
         * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String,
         * android.net.Uri)
         */
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects only when the finished path equals the requested one, ending the binding
            // after the single scan.
            if (path.equals(this.path)) {
                this.connection.disconnect();
            }
        }
    }

    /**
     * Scan file and delete entry
     * @param context context
     * @param path path
     * @param mimeType optional mimeType
     */
    public static void scanFileDelete(Context context, String path, String mimeType) {
        // Unlike scanFile there is no .nomedia check and no existence check; the client removes
        // the media store row that the scan returns.
        ScanFileDeleteClient client = new ScanFileDeleteClient(context, path, mimeType);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        client.setConnection(connection);
        connection.connect();
    }

    /** The file delete client. */
    private static final class ScanFileDeleteClient implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * The context.
         */
        private final Context context;

        /**
         * The path.
         */
        private final String path;

        /**
         * The mime type.
         */
        private final String mimeType;

        /**
         * The connection.
         */
        MediaScannerConnection connection;

        /**
         * Instantiates a new media scanner file and after rescan delete entry.
         * @param context
         *            the context
         * @param path
         *            the path
         * @param mimeType
         *            the mime type
         */
        public ScanFileDeleteClient(Context context, final String path, final String mimeType) {
            // The context is kept because the row is deleted through its ContentResolver once the
            // scan completes.
            this.context = context;
            this.path = path;
            this.mimeType = mimeType;
        }

        /**
         * Like ScanFileClient.setConnection, this must run before connect because the callbacks
         * use the field.
         */
        void setConnection(MediaScannerConnection connection) {
            this.connection = connection;
        }

        /*
         * (non-Javadoc)
         * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
         */
        public void onMediaScannerConnected() {
            try {
                // Requests a scan of the path whose media store row is to be removed; errors are
                // ignored.
                this.connection.scanFile(this.path, this.mimeType);
            } catch (Exception e) {
            }
        }

        /*
         * (non-Javadoc)
         * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String,
         * android.net.Uri)
         */
        public void onScanCompleted(String path, Uri uri) {
            if (path.equals(this.path)) {
                // Disconnects first, since the delete goes through the ContentResolver rather than
                // the scanner connection; errors from the delete are ignored.
                this.connection.disconnect();
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Get file name
     * @param fullPath path
     * @return file name
     * @throws IOException on failure
     */
    public static String getFileName(String fullPath) throws IOException {
        // A backslash takes precedence over a slash: the text after the last backslash is returned
        // if one exists, else after the last slash, else the input unchanged; "a/b\c.txt" gives
        // "c.txt", "dir/" gives an empty string, and a null path ends in the IOException.
        try {
            int sep = fullPath.lastIndexOf("\\");
            if (sep > -1) {
                fullPath = fullPath.substring(sep + 1);
            } else {
                sep = fullPath.lastIndexOf("/");
                if (sep > -1) {
                    fullPath = fullPath.substring(sep + 1);
                }
            }

            return fullPath;
        } catch (Exception e) {
            throw new IOException("File name extraction failed!");
        }
    }

    /**
     * Creates zip recursively the selected directory.
     *
     * @param dir
     *            source directory
     * @param base
     *            original start directory for relative path names
     * @param out
     *            the out
     * @return zip file path
     * @throws IOException
     *             on failure
     */
    public static String zipDirectory(Context ct, String dir, File base, ZipOutputStream out)
            throws IOException {
        // The archive path is returned only by a call that creates its own stream; recursive calls
        // that share a stream return an empty string.
        String result = "";
        try {
            boolean outWasNull;
            // A null out marks the top-level call, which creates and finally closes the archive;
            // recursive calls write to the caller's stream and leave it open.
            if (out == null) {
                outWasNull = true;
            } else {
                outWasNull = false;
            }
            File directory = new File(dir);
            if (outWasNull) {
                // The archive sits beside the folder as folder name plus .zip, made unique, e.g.
                // /sdcard/Pics gives /sdcard/Pics.zip, or /sdcard/(2) Pics.zip if that exists.
                result = getUniqueFileName(directory.getAbsolutePath() + ".zip");
                File archiveFile = new File(result);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                    out = new ZipOutputStream(DocumentFileWrap.createFileOpenOutputStream(ct,
                            archiveFile));
                } else {
                    out = new ZipOutputStream(new FileOutputStream(archiveFile));
                }
            }
            // base sets the prefix cut from entry names; the first call uses the zipped folder
            // itself and nested calls keep it, so all names stay relative to one folder.
            if (base == null) {
                base = directory;
            }
            byte[] buf = new byte[1024];
            File[] files = directory.listFiles();
            boolean empty = false;
            // An empty or unlistable folder gets one placeholder entry named empty.txt with no
            // data, so the folder still shows in the archive; the placeholder is never created on
            // disk.
            if (files == null || files.length == 0) {
                empty = true;
                File emptyFile = new File(dir + "/empty.txt");
                // Array.newInstance builds a one-element File array, the same as new File[1].
                files = (File[]) Array.newInstance(File.class, 1);
                files[0] = emptyFile;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    zipDirectory(ct, file.getAbsolutePath(), base, out);
                } else {
                    int start;
                    // Entry names drop base and its separator: with base /sdcard/Pics,
                    // /sdcard/Pics/trip/a.jpg becomes trip/a.jpg; a root base only drops the
                    // leading slash.
                    if (base.getAbsolutePath().equalsIgnoreCase("/")) {
                        start = 1;
                    } else {
                        start = base.getAbsolutePath().length() + 1;
                    }
                    ZipEntry ze = new ZipEntry(file.getAbsolutePath().substring(start));
                    // Entry times come from each file's last-modified time; the placeholder gets 0
                    // because File.lastModified returns 0 for a missing file.
                    ze.setTime(file.lastModified());
                    out.putNextEntry(ze);
                    if (!empty) {
                        InputStream in = new FileInputStream(file);
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                    }
                    out.closeEntry();
                }
            }
            if (outWasNull) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including one in a nested call, is printed and becomes this single
            // IOException.
            throw new IOException("Zip failed!");
        }
        return result;
    }

    /**
     * Creates zip the selected files with relative path names.
     * @param files
     *            selected files
     * @param base
     *            original start directory for relative path names
     * @param out
     *            the out
     * @return zip file path
     * @throws IOException
     *             on failure
     */
    public static String zipFiles(Context ct, File[] files, File base, ZipOutputStream out)
            throws IOException {
        try {
            // Plain files are written here, and folders go to zipDirectory with the same base and
            // stream, so every file must lie under base for the entry-name cut to match.
            String result = "";
            boolean outWasNull;
            if (out == null) {
                outWasNull = true;
            } else {
                outWasNull = false;
            }
            if (outWasNull) {
                // The archive is named by the second-resolution timestamp, made unique, so two
                // calls in the same second make two archives.
                result = getUniqueFileName(base.getAbsolutePath() + "/" + getTimestamp() + ".zip");
                // The archive is created inside base itself, beside the selected files.
                File archiveFile = new File(result);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                    out = new ZipOutputStream(DocumentFileWrap.createFileOpenOutputStream(ct,
                            archiveFile));
                } else {
                    out = new ZipOutputStream(new FileOutputStream(archiveFile));
                }
            }
            byte[] buf = new byte[1024];
            // Each element is sorted by isDirectory, so a path that does not exist is treated as a
            // file and fails at FileInputStream, ending the whole call.
            for (File file : files) {
                if (!file.isDirectory()) {
                    int start;
                    if (base.getAbsolutePath().equalsIgnoreCase("/")) {
                        start = 1;
                    } else {
                        start = base.getAbsolutePath().length() + 1;
                    }
                    // Entry names are cut the same way as in zipDirectory, relative to base.
                    ZipEntry ze = new ZipEntry(file.getAbsolutePath().substring(
                            start));
                    ze.setTime(file.lastModified());
                    out.putNextEntry(ze);
                    InputStream in = new FileInputStream(file);
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.closeEntry();
                } else {
                    zipDirectory(ct, file.getAbsolutePath(), base, out);
                }
            }
            if (outWasNull) {
                out.close();
            }
            // A caller-supplied stream stays open and the empty result is returned, as in
            // zipDirectory.
            return result;
        } catch (Exception e) {
            throw new IOException("Zip failed!");
        }
    }

    /**
     * Unzips a zip file.
     * @param zipFile
     *            zip file
     * @throws IOException
     *             on failure
     */
    public static void unzipFile(Context ct, File zipFile) throws IOException {
        // try-with-resources closes the archive even when an entry fails; entries are extracted
        // into the folder that holds the archive, keeping their relative paths.
        try (ZipFile archive = new ZipFile(zipFile)) {
            byte[] buf = new byte[1024];
            // Entries arrive in archive order, so a file may come before its folder entry, which
            // is why parent folders are also created for files below.
            Enumeration<?> e = archive.getEntries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // Entry names resolve against the archive's folder, e.g. photos/a.jpg inside
                // /sdcard/x.zip becomes /sdcard/photos/a.jpg.
                File file = new File(zipFile.getParent(), entry.getName());
                // An entry whose canonical path leaves that folder, such as ../a.txt, stops the
                // whole extraction; files already written remain.
                if (!isWithinDirectory(zipFile.getAbsoluteFile().getParentFile(), file)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                // Folder entries use mkdirs on every API level, not DocumentFileWrap, and an
                // existing folder is left as it is.
                if (entry.isDirectory() && !file.exists()) {
                    file.mkdirs();
                } else if (!entry.isDirectory()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = archive.getInputStream(entry);
                    OutputStream out;
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                        out = DocumentFileWrap.createFileOpenOutputStream(ct, file);
                    } else {
                        // Below API 21 FileOutputStream truncates a file that already exists at
                        // this path.
                        out = new FileOutputStream(file);
                    }
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    try {
                        // Each extracted file is scanned on its own, and a failed scan does not
                        // stop extraction.
                        scanFile(ct, file.getAbsolutePath(), null);
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message of any earlier IOException, such as the outside-folder one, is only
            // printed; callers receive this generic message.
            throw new IOException("Unzip failed!");
        }
    }

    /**
     * Check that a file lies inside a directory
     * @param dir directory
     * @param file file
     * @return true if the file is the directory or inside it
     * @throws IOException on failure
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so /sdcard/x/../y is compared as
        // /sdcard/y.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath)) {
            return true;
        }
        // Adding the separator keeps a sibling with a shared prefix out: for dir /sdcard/out,
        // /sdcard/output/a fails because it does not start with /sdcard/out/.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return filePath.startsWith(dirPath);
    }

    /**
     * The Class FilenameContainsFilter.
     */
    public static class FilenameContainsFilter implements FilenameFilter {
        /**
         * The text.
         */
        String text;

        /**
         * Instantiates a new filename contains filter.
         * @param text
         *            the text
         */
        public FilenameContainsFilter(String text) {
            // Lowercased once here so each accept call only lowercases the candidate name; a null
            // text throws at construction.
            this.text = text.toLowerCase();
        }

        /**
         * Check if text contained in name
         * @param dir the dir
         * @param name the name
         */
        public boolean accept(File dir, String name) {
            // Plain substring test ignoring case, e.g. text "IMG" accepts "trip_img_1.jpg"; only
            // the name is examined.
            return (name.toLowerCase().contains(text));
        }
    }

    /**
     * Search files
     * @param directory directory
     * @param filter filter
     * @param recurse recurse
     * @return found files
     */
    public static Collection<File> searchFiles(File directory, FilenameFilter filter, boolean recurse) {
        // Builds a pre-order list: each entry is added if it matches, and then, when recursing,
        // its subtree's matches follow it.
        Vector<File> files = new Vector<File>();
        File[] entries = directory.listFiles();
        // An unlistable directory yields an empty collection rather than null.
        if (entries != null) {
            for (File entry : entries) {
                // A null filter accepts everything; recursion still enters every subfolder whether
                // or not the folder itself matched.
                if (filter == null || filter.accept(directory, entry.getName())) {
                    files.add(entry);
                }
                if (recurse && entry.isDirectory()) {
                    files.addAll(searchFiles(entry, filter, recurse));
                }
            }
        }
        return files;
    }

    /**
     * Get DCIM/Camera directory
     * @param ctx context
     * @return directory
     */
    public static File getDCIMCameraDirectory(Context ctx) {
        // Picks a folder of camera pictures: DCIM/Camera if any direct child has an extension from
        // the picture resource array, else the first non-hidden DCIM subfolder that has one, else
        // the DCIM folder found on API 8 and above, else null.
        File result = null;
        Vector<File> fileList;
        Iterator<File> i;
        try {
            fileList = new Vector<File>();
            File defDCIM = null;
            // The API level is compared with 8 here: from that level the DCIM folder comes from
            // StaticWraps.ExternalStoragePublicDirectoryWrap, below it the path is built from the
            // storage root.
            if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                defDCIM = StaticWraps.ExternalStoragePublicDirectoryWrap.getDirectoryDCIM();
                if (defDCIM.exists() && defDCIM.isDirectory()) {
                    fileList.add(defDCIM);
                } else {
                    // defDCIM stays null unless it exists as a folder, so the final fallback only
                    // returns an existing DCIM.
                    defDCIM = null;
                }
            } else {
                File testDCIM = new File(externalMemoryName() + "/"
                        + MemoryUtils.DCIM_NAME);
                if (testDCIM != null && testDCIM.exists()
                        && testDCIM.isDirectory()) {
                    fileList.add(testDCIM);
                }
            }
            // fileList holds at most one DCIM folder, so the outer loop runs once and stops as
            // soon as result is set.
            if (fileList.size() > 0) {

                i = fileList.iterator();
                Vector<File> cameraList = new Vector<File>();
                Vector<File> imageList = new Vector<File>();
                while (i.hasNext() && result == null) {
                    File dcim = i.next();
                    if (dcim != null && dcim.exists() && dcim.isDirectory()) {
                        File camera = new File(dcim.getAbsolutePath() + "/"
                                + MemoryUtils.CAMERA_NAME);
                        if (camera != null && camera.exists()
                                && camera.isDirectory()) {
                            // The "*" wildcard matches every name, so searchFiles lists all direct
                            // children and the extension check does the real filtering.
                            FilenameFilter filter = new WildcardFileFilter("*",
                                    IOCase.INSENSITIVE);
                            imageList.clear();
                            imageList.addAll(MemoryUtils.searchFiles(camera,
                                    filter, false));
                            if (imageList.size() > 0) {
                                Iterator<File> k = imageList.iterator();
                                while (k.hasNext() && (result == null)) {
                                    File image = k.next();
                                    // One direct child with a picture extension is enough;
                                    // subfolders of Camera are not searched because recursion is
                                    // off.
                                    if (image != null
                                            && image.exists()
                                            && image.isFile()
                                            && checkExtInList(
                                            image,
                                            ctx.getResources().getStringArray(
                                                    R.array.picture))) {
                                        result = camera;
                                    }
                                }
                            }
                        }
                        // Only when Camera has no picture are the other DCIM subfolders tried, in
                        // listFiles order, skipping names that start with a dot.
                        if (result == null) {
                            FilenameFilter filter = new WildcardFileFilter("*",
                                    IOCase.INSENSITIVE);
                            cameraList.clear();
                            cameraList.addAll(MemoryUtils.searchFiles(dcim,
                                    filter, false));
                            if (cameraList.size() > 0) {
                                Iterator<File> j = cameraList.iterator();
                                while (j.hasNext() && (result == null)) {
                                    File cameraDir = j.next();
                                    if (cameraDir != null && cameraDir.exists()
                                            && cameraDir.isDirectory() && !cameraDir.getName().startsWith(".")) {
                                        imageList.clear();
                                        imageList.addAll(MemoryUtils
                                                .searchFiles(cameraDir, filter,
                                                        false));
                                        if (imageList.size() > 0) {
                                            Iterator<File> k = imageList.iterator();
                                            while (k.hasNext() && (result == null)) {
                                                File image = k.next();
                                                if (image != null
                                                        && image.exists()
                                                        && image.isFile()
                                                        && checkExtInList(
                                                        image,
                                                        ctx.getResources()
                                                                .getStringArray(
                                                                        R.array.picture))) {
                                                    result = cameraDir;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                cameraList.clear();
                imageList.clear();
            }
            fileList.clear();
            // With no picture folder found, the DCIM folder is returned, or null when the pre-API
            // 8 branch ran.
            if (result == null) {
                result = defDCIM;
            }
        } catch (Exception e) {
            // Any exception, such as a missing resource, yields null and drops any folder found
            // before it.
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * Check SDCard directories
     */
    public static class SDCardWrap {

        /**
         * Get possible SDCards
         * @param ct ct
         * @return directories
         */
        public static String[] getSDCardPaths(Context ct) {
            // Derives removable storage roots from the app's external cache folders, skipping
            // those under primary storage; returns null, not an empty array, when nothing is
            // found.
            String[] result = null;
            List<String> dirList = new ArrayList<String>();
            File[] dirs = ct.getExternalCacheDirs();
            // Matches a path with a segment of four hex digits, a dash and four hex digits, such
            // as /storage/1A2B-3C4D/x.
            String pattern = "(.*)(/[a-fA-F0-9]{4}-[a-fA-F0-9]{4})(.*)";
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir != null) {
                        String path = dir.getAbsolutePath();
                        // Case-insensitive containment against the primary root excludes the
                        // built-in storage's cache folder.
                        if (!path.toLowerCase().contains(MemoryUtils.externalMemoryName().toLowerCase())) {
                            if (path.toLowerCase().contains("/Android/data".toLowerCase())) {
                                // Cuts at /Android/data, ignoring case, so
                                // /storage/1A2B-3C4D/Android/data/app/cache becomes
                                // /storage/1A2B-3C4D.
                                path = path.substring(0, path.toLowerCase().indexOf("/Android/data".toLowerCase()));
                                File file = new File(path);
                                // Only roots that exist on disk are reported.
                                if (file.exists()) {
                                    dirList.add(path);
                                }
                            } else if (path.matches(pattern)) {
                                // Keeps everything up to four characters after the first dash: in
                                // /storage/1A2B-3C4D/x the dash is at index 13, so the cut at 18
                                // gives /storage/1A2B-3C4D.
                                path = path.substring(0, path.indexOf("-") + 5);
                                File file = new File(path);
                                if (file.exists()) {
                                    dirList.add(path);
                                }
                            }
                        }
                    }
                }
            }
            if (dirList.size() > 0) {
                result = dirList.toArray(new String[dirList.size()]);
            }
            return result;
        }
    }

    /**
     * Document File wrapper
     */
    public static class DocumentFileWrap {

        /**
         * Starts false; while false every debug call returns without output, otherwise lines go to
         * standard output and are appended to a text file in the primary storage root.
         */
        private static boolean debug = false;

        public static String getActionOpenDocumentTree() {
            return Intent.ACTION_OPEN_DOCUMENT_TREE;
        }

        public static void takePersistableUriPermission(Context ct, Uri treeUri, int takeFlags) {
            ContentResolver cr = ct.getContentResolver();
            // Keeps only the read and write grant bits of takeFlags, so other intent flags are not
            // passed on to takePersistableUriPermission.
            int i = takeFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cr.takePersistableUriPermission(treeUri, i);
        }

        /**
         * Colons in the time, unlike getTimestamp, since this string only prefixes debug lines; a
         * formatting error gives an empty string.
         */
        private static String getCurrentTimeStamp() {
            String strDate;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS");
                Date now = new Date();
                strDate = dateFormat.format(now);
            } catch (Exception e) {
                e.printStackTrace();
                strDate = "";
            }
            return strDate;
        }

        /**
         * The log file is opened in append mode and closed again for every line.
         */
        private static void debug(final String tag, final String line) {
            if (debug) {
                String s = tag + " - " + line;
                System.out.println(s);
                try {
                    FileOutputStream out = new FileOutputStream(MemoryUtils.externalMemoryName()+ "/WFEDebug.txt", true);
                    out.write((getCurrentTimeStamp() + " - " + s + "\n").getBytes());
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The property reads and the child listing run even while debug is off, because the
         * strings are built before debug checks the flag; only the output is skipped.
         */
        private static void debug(DocumentFile docFile, final String tag) {
            debug("---DocumentFile---", tag);
            debug(tag, ".canRead() " + docFile.canRead());
            debug(tag, ".canWrite() " + docFile.canWrite());
            debug(tag, ".exists() " + docFile.exists());
            debug(tag, ".getName() " + docFile.getName());
            debug(tag, ".getType() " + docFile.getType());
            debug(tag, ".getUri() " + docFile.getUri());
            debug(tag, ".isDirectory() " + docFile.isDirectory());
            debug(tag, ".isFile() " + docFile.isFile());
            debug(tag, ".lastModified() " + docFile.lastModified());
            debug(tag, ".length() " + docFile.length());
            debug(tag, ".canWrite() " + docFile.canWrite());
            if (docFile.isDirectory()) {
                for (DocumentFile file : docFile.listFiles()) {
                    debug(tag, ".listFiles() Found file " + file.getName() + " " + file.getUri() + " with size " + file.length());
                }
            }
        }

        /**
         * Proves write access to the picked tree by creating a text file in it, writing both URIs
         * into it and deleting it; only a successful delete saves the tree URI under SDCardURI in
         * the SDCardPermissions preferences, which fromFileInTreeURI reads later.
         */
        public static boolean verifyUriPermission(Context ct, Uri treeUri) {
            boolean result = false;

            DocumentFile pickedDir = DocumentFile
                    .fromTreeUri(ct, treeUri);

            if (pickedDir != null) {
                debug(pickedDir, "pickedDir");

                DocumentFile newFile = pickedDir.createFile(
                        "text/plain", "WFE Test");
                if (newFile != null) {
                    try {
                        OutputStream out = ct.getContentResolver()
                                .openOutputStream(newFile.getUri());
                        // The content only exercises writing; the test file is deleted right
                        // after.
                        out.write(treeUri.toString().getBytes());
                        out.write(newFile.getUri().toString().getBytes());
                        out.close();

                        debug(newFile, "newFile");

                        result = newFile.delete();

                        //update the settings with the SDCardURI
                        if (result) {

                            SharedPreferences settings =  ct.getSharedPreferences("SDCardPermissions", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("SDCardURI", treeUri.toString());
                            // commit writes synchronously, so the URI is stored before this method
                            // returns.
                            editor.commit();

                            debug("verifyUriPermission",
                                    treeUri.toString() + " is the treeURI");
                        }
                    } catch (FileNotFoundException e) {
                        // A failed open or write leaves result false and nothing is saved.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        private static DocumentFile fromFileInTreeURI(Context ct,
                                                      DocumentFile pickedDir, File file) {
            // Recurses up the parent chain to the folder whose name equals the tree root's name,
            // ignoring case, then walks down one findFile per level, e.g. root 1A2B-3C4D, then
            // "Pics", then "a.jpg" for /storage/1A2B-3C4D/Pics/a.jpg.
            DocumentFile result = null;
            // Paths containing the primary root string anywhere return null here, so fromFileEx
            // falls back to DocumentFile.fromFile for them.
            if (file.getAbsolutePath().contains(MemoryUtils.externalMemoryName())) {
                debug("fromFileInTreeURI", file.getAbsolutePath()
                        + " we have write access already");
            } else {
                // Only the outermost call loads the saved tree URI; recursive calls receive the
                // resolved root.
                if (pickedDir == null) {
                    //get the SDCardURI from settings
                    SharedPreferences settings =  ct.getSharedPreferences("SDCardPermissions", Context.MODE_PRIVATE);
                    String SDCardURI = settings.getString("SDCardURI", "");
                    Uri treeUri = Uri.parse(SDCardURI);
                    debug("fromFileInTreeURI",
                            treeUri.toString() + " is the treeURI");
                    pickedDir = DocumentFile.fromTreeUri(ct,
                            treeUri);
                }
                if (pickedDir != null) {
                    if (file.getParentFile() != null) {
                        debug("fromFileInTreeURI", file.getParentFile() .getName() + " is the parent");
                        result = fromFileInTreeURI(ct, pickedDir, file.getParentFile());
                    }
                    // The first ancestor whose name matches the root ends the upward search;
                    // deeper folders of the same name are then reached through findFile instead.
                    if ((result == null) && pickedDir.getName().equalsIgnoreCase(file.getName())) {
                        debug(pickedDir, "pickedDir found");
                        result = pickedDir;
                    } else if (result != null) {
                        try {
                            // findFile matches a child by display name; a missing child gives
                            // null, so the deeper path below it does not resolve through the tree.
                            result = result.findFile(file.getName());
                            if (result != null) {
                                debug(result, "result.findFile found");
                            } else {
                                debug("result.findFile was not found!",	file.getName());
                            }
                        } catch (Exception e) {
                            result = null;
                        }
                    }
                }
            }
            return result;
        }


        /**
         * Prefers the document found under the saved tree URI and falls back to
         * DocumentFile.fromFile for primary storage or when the tree lookup throws or finds
         * nothing.
         */
        private static DocumentFile fromFileEx(Context ct, File file) {
            DocumentFile result = null;
            try {
                result = fromFileInTreeURI(ct, null, file);
            } catch (Exception e) {

            }
            if (result == null) {
                result = DocumentFile.fromFile(file);
                if (result != null) {
                    debug(result, file.getName() + " fromFile");
                } else {
                    debug("fromFile",file.getName() + " was not found!");
                }
            } else {
                debug(result, file.getName()+ " fromFileInTreeURI");
            }
            return result;
        }

        /**
         * Creates only the last path element inside the resolved parent document; an existing
         * directory counts as success and any exception gives false.
         */
        public static boolean createDirectory(Context ct, File directory) {
            boolean result = true;
            try {
                if (!directory.exists()) {
                    DocumentFile parent = fromFileEx(ct, directory.getParentFile());
                    result = parent.createDirectory(directory.getName()) != null;
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        /**
         * Only newFile's name is passed, so the document is renamed inside its current folder.
         */
        public static boolean renameTo(Context ct, File origFile, File newFile) {
            DocumentFile origDocFile = fromFileEx(ct, origFile);
            return origDocFile.renameTo(newFile.getName());
        }


        /**
         * Creates the file and opens an output stream to it.
         *
         * @param file
         * @return the stream, or null if the file could not be created
         */
        public static OutputStream createFileOpenOutputStream(Context ct, File file) {
            // Creates the document, then resolves it again by path and opens it in "wt" mode,
            // write and truncate; returns null when creation fails or the open throws
            // FileNotFoundException.
            OutputStream stream = null;
            try {
                if (createFile(ct, file)) {
                    debug("createFileOpenOutputStream", file.getName() + " was created!");
                    // The second lookup is needed because createFile returns only a flag, not the
                    // new document.
                    stream = ct.getContentResolver().openOutputStream(fromFileEx(ct, file).getUri(), "wt");
                } else {
                    debug("createFileOpenOutputStream", file.getName() + " was NOT created!");
                }
            } catch (FileNotFoundException e) {
                debug("createFileOpenOutputStream", file.getName() + " was NOT found!");
            }
            return stream;
        }

        /**
         * Deletes a file or directory.
         *
         * @param file
         * @return true on success
         */
        public static boolean delete(Context ct, File file) {
            // Returns DocumentFile.delete's result; the callers in this class ignore it.
            DocumentFile docFile = fromFileEx(ct, file);
            return docFile.delete();
        }

        /**
         * Makes up to three attempts: a null MIME type with the full name; then, if the extension
         * maps to a known type, that type with the base name; and when the type is unknown or that
         * also fails, a fixed fallback type with the full name.
         */
        public static boolean createFile(Context ct, File file) {
            boolean created = false;
            DocumentFile parent = fromFileEx(ct, file.getParentFile());
            debug(parent, file.getParentFile().getAbsolutePath()
                    + " createFile parent");
            DocumentFile newFile = parent.createFile(null, file.getName());
            if (newFile != null) {
                debug(newFile, file.getAbsolutePath() + " createFile newFile 1");
            } else {
                debug("createFile", file.getAbsolutePath() + " was NOT created 1!");
                String ext, name;
                // A name without a dot uses "-" as the lookup key and keeps its whole name as
                // base; "a.tar.gz" splits at the last dot into "a.tar" and "gz".
                if (file.getName().lastIndexOf(".") == -1) {
                    ext = "-";
                } else {
                    ext = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
                }
                if (file.getName().lastIndexOf(".") == -1) {
                    name = file.getName();
                } else {
                    name = file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                // A null result means the extension has no known MIME type, which selects the
                // fallback-type branch.
                String contType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                debug("createFile", ext + " " + name + " " + contType);
                if (contType == null) {
                    contType = "application/x-sampleco";
                    newFile = parent.createFile(contType, file.getName());
                    if (newFile != null) {
                        debug(newFile, file.getAbsolutePath() + " createFile newFile 2");
                    } else {
                        debug("createFile", file.getAbsolutePath() + " was NOT created 2!");
                    }
                } else {
                    newFile = parent.createFile(contType, name);
                    if (newFile != null) {
                        debug(newFile, file.getAbsolutePath() + " createFile newFile 3");
                    } else {
                        debug("createFile", file.getAbsolutePath() + " was NOT created 3!");
                        contType = "application/x-sampleco";
                        newFile = parent.createFile(contType, file.getName());
                        if (newFile != null) {
                            debug(newFile, file.getAbsolutePath() + " createFile newFile 4");
                        } else {
                            debug("createFile", file.getAbsolutePath() + " was NOT created 4!");
                        }
                    }
                }
            }
            // Success means one of the attempts returned a document.
            if (newFile != null) {
                created = true;
            }
            return created;
        }

    }

}
