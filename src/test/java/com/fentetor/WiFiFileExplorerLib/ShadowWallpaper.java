package com.fentetor.WiFiFileExplorerLib;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper service's stand-in: Robolectric 4.18.1's own WallpaperManager shadow names an
 * API 36 class and cannot load on SDK 35. It keeps the bitmap that is set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    /**
     * Static, so it holds the last bitmap set through any WallpaperManager instance.
     */
    static Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap b) {
        // Nothing reaches the system; the bitmap is only kept here.
        bitmap = b;
    }
}
