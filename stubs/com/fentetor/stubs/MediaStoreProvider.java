/*
 * Stand-in for the phone's media database (the media provider behind MediaStore.AUTHORITY), which
 * Robolectric lacks; the start launcher registers it on the home folder. For the picture, video
 * and audio tables it answers the DATA column of the files under its root whose extension is in
 * the app's own lists, and the media scanner's scan_file call with a content uri made from the
 * file's kind and its place under the root. Any other query answers null.
 */
package com.fentetor.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fentetor.Common.MemoryUtils;
import com.fentetor.WiFiFileExplorerLib.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MediaStoreProvider extends ContentProvider {

    private final String[] pictures;
    private final String[] films;
    private final String[] music;
    private final File root;

    public MediaStoreProvider(Context context, File root) {
        this.pictures = context.getResources().getStringArray(R.array.picture);
        this.films = context.getResources().getStringArray(R.array.film);
        this.music = context.getResources().getStringArray(R.array.music);
        this.root = root;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The table of the file's kind. */
    private Uri table(File file) {
        if (MemoryUtils.checkExtInList(file, pictures))
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (MemoryUtils.checkExtInList(file, films))
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (MemoryUtils.checkExtInList(file, music))
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection and sort order are ignored and any selection gives null, where the media
        // provider filters and sorts.
        if (selection != null || !(uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                || uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                || uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)))
            return null;
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        for (File file : FileUtils.listFiles(root, null, true)) {
            if (uri.equals(table(file)))
                cursor.addRow(new Object[] {file.getAbsolutePath()});
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method))
            return null;
        Bundle result = new Bundle();
        try {
            File file = new File(arg).getCanonicalFile();
            String base = root.getCanonicalPath() + "/";
            if (file.isFile() && file.getPath().startsWith(base))
                result.putParcelable(Intent.EXTRA_STREAM,
                        Uri.withAppendedPath(table(file), file.getPath().substring(base.length())));
        } catch (IOException e) {
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: insert gives null and delete and update report 0 rows, unlike the
        // media provider.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
