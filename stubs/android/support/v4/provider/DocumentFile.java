/*
 * Stand-in for the old Android support library's DocumentFile (android.support.v4.provider),
 * which no registry here serves. A small working replacement on plain files: only the members that
 * com.fentetor.Common.MemoryUtils calls. Tree URIs are followed only when they are file URIs.
 */
package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

public class DocumentFile {

    private File mFile;

    private DocumentFile(File file) {
        mFile = file;
    }

    public static DocumentFile fromFile(File file) {
        return new DocumentFile(file);
    }

    /**
     * Only file URIs give a result in this stub; the support library resolves content tree URIs
     * through the documents provider.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        if (treeUri == null || !"file".equals(treeUri.getScheme()) || treeUri.getPath() == null)
            return null;
        return new DocumentFile(new File(treeUri.getPath()));
    }

    public DocumentFile createFile(String mimeType, String displayName) {
        String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // The stub leaves off the extension when the name already ends with it, whereas the
        // support library's file-backed version always appends it.
        if (ext != null && !displayName.toLowerCase().endsWith("." + ext))
            displayName += "." + ext;
        File file = new File(mFile, displayName);
        try {
            file.createNewFile();
            return file.isFile() ? new DocumentFile(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public DocumentFile createDirectory(String displayName) {
        File dir = new File(mFile, displayName);
        return (dir.isDirectory() || dir.mkdir()) ? new DocumentFile(dir) : null;
    }

    public DocumentFile findFile(String displayName) {
        for (DocumentFile file : listFiles()) {
            if (displayName.equals(file.getName()))
                return file;
        }
        return null;
    }

    public DocumentFile[] listFiles() {
        File[] files = mFile.listFiles();
        DocumentFile[] result = new DocumentFile[files == null ? 0 : files.length];
        for (int i = 0; i < result.length; i++)
            result[i] = new DocumentFile(files[i]);
        return result;
    }

    public boolean renameTo(String displayName) {
        File target = new File(mFile.getParentFile(), displayName);
        if (!mFile.renameTo(target))
            return false;
        mFile = target;
        return true;
    }

    /** Deletes the file, or the folder with all it holds. */
    public boolean delete() {
        for (DocumentFile file : listFiles())
            file.delete();
        return mFile.delete();
    }

    public Uri getUri() {
        return Uri.fromFile(mFile);
    }

    public String getName() {
        return mFile.getName();
    }

    public String getType() {
        if (mFile.isDirectory())
            return null;
        String name = mFile.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    public boolean exists() {
        return mFile.exists();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    public long length() {
        return mFile.length();
    }
}
