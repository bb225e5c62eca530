/*
 * Checks the server's media features, starting with per-file thumbnails and type icons, compared
 * byte for byte with the app's raw resources. It also covers a media-mode listing built from a
 * MediaStore provider registered for the test, a folder's M3U playlist, and setting wallpaper and
 * ringtone. Starting an APK install, hiding and showing a folder to media scanning, and the rescan
 * status file are checked too. Actions that change phone state redirect back to the folder and are
 * checked through Robolectric shadows, a recorded activity intent or the broadcast list.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.fentetor.stubs.MediaStoreProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** Job 8: thumbnails and icons, media modes, playlist, ringtone, wallpaper, hide/unhide, rescan, install. */
public class WebMediaTest extends WebCase {

    private File png(String name, int width, int height) throws Exception {
        File f = new File(home, name);
        // The image is all black; only its size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private byte[] raw(int id) throws Exception {
        // Reads a raw resource whole so icons can be compared with response bodies.
        return ct.getResources().openRawResource(id).readAllBytes();
    }

    @Test
    public void everyKindOfFileGetsAThumbnailOrIcon() throws Exception {
        File small = png("small.png", 30, 20);
        file("song.mp3", "");
        file("notes.txt", "");
        file("clip.mp4", "");
        file("app.apk", "");
        // A 30 by 20 picture comes back unchanged as its own thumbnail.
        assertArrayEquals(Files.readAllBytes(small.toPath()), get(dir + "small.png?action=25").body);
        assertArrayEquals(raw(R.raw.music), get(dir + "song.mp3?action=25").body);
        assertArrayEquals(raw(R.raw.page), get(dir + "notes.txt?action=25").body);
        // action=40 answers with a type icon: music for audio, page for text, film for video and
        // zip for an APK.
        assertArrayEquals(raw(R.raw.music), get(dir + "song.mp3?action=40").body);
        assertArrayEquals(raw(R.raw.page), get(dir + "notes.txt?action=40").body);
        assertArrayEquals(raw(R.raw.film), get(dir + "clip.mp4?action=40").body);
        assertArrayEquals(raw(R.raw.zip), get(dir + "app.apk?action=40").body);
    }

    @Test
    public void mediaModeListsWhatTheMediaStoreHolds() throws Exception {
        file("sub/song.mp3", "");
        file("sub/clip.mp4", "");
        // Registered under the MediaStore authority, the provider answers the content queries the
        // server makes.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(ct, home));
        String page = get("/?mode=30").text();
        assertTrue(page.contains("<li>" + string(R.string.music) + "</li>"));
        assertTrue(page.contains(">song.mp3</a>"));
        // A listed song links back to the folder that holds it.
        assertTrue(page.contains("<a href=\"" + dir + "sub/\">"));
        // The video does not appear in this music listing.
        assertFalse(page.contains("clip.mp4"));
    }

    @Test
    public void playlistListsTheFolderMedia() throws Exception {
        file("song.mp3", "");
        file("clip.mp4", "");
        file("notes.txt", "");
        Reply r = get(dir + "?action=20");
        assertEquals("attachment; filename=\"home_playlist.m3u\"", r.header("Content-Disposition"));
        String url = "http://127.0.0.1:" + port + dir;
        // Entries come in name order, clip.mp4 before song.mp3; notes.txt is left out, and each
        // URL is absolute with host and port.
        assertEquals("#EXTM3U\n\n#EXTINF:-1,Unknown Artist - clip.mp4\n" + url + "clip.mp4\n\n"
                + "#EXTINF:-1,Unknown Artist - song.mp3\n" + url + "song.mp3\n\n", r.text());
    }

    @Test
    @Config(shadows = ShadowWallpaper.class)
    public void wallpaperRingtoneAndInstallGoBackToTheFolder() throws Exception {
        png("big.png", 400, 300);
        file("song.mp3", "");
        file("app.apk", "");
        Reply r = get(dir + "big.png?action=39");
        assertEquals(dir, r.header("Location"));
        // The test reads the bitmap that ShadowWallpaper stored to see that the wallpaper was set.
        assertNotNull(ShadowWallpaper.bitmap);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(ct, home));
        assertEquals(dir, get(dir + "song.mp3?action=32").header("Location"));
        // Scanning through the registered provider gives the URI the ringtone setting is expected
        // to hold.
        Uri song = MediaStore.scanFile(ct.getContentResolver(), new File(home, "song.mp3"));
        // Polls up to 300 times at 100 ms, about 30 seconds, since the ringtone may be set after
        // the redirect returns.
        for (int i = 0; i < 300 && !song.equals(RingtoneManager.getActualDefaultRingtoneUri(ct, RingtoneManager.TYPE_RINGTONE)); i++)
            Thread.sleep(100);
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(ct, RingtoneManager.TYPE_RINGTONE));
        assertEquals(dir, get(dir + "app.apk?action=22").header("Location"));
        // Robolectric records the install activity instead of starting it.
        Intent install = shadowOf((Application) ct).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(home, "app.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void hideAndUnhideMediaAndRescan() throws Exception {
        File sub = new File(home, "sub");
        sub.mkdir();
        assertEquals(301, get(dir + "sub/?action=36").code);
        assertTrue(new File(sub, ".nomedia").exists());
        // Each of these actions redirects with 301 back to the folder.
        assertEquals(301, get(dir + "sub/?action=37").code);
        assertFalse(new File(sub, ".nomedia").exists());
        assertTrue(get(dir + "x99_fentetor_rescan_media.xml").text().contains("<STATUS>" + string(R.string.rescanning_media) + "</STATUS>"));
        // The rescan must send ACTION_MEDIA_MOUNTED as the first broadcast recorded in this test.
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf((Application) ct).getBroadcastIntents().get(0).getAction());
    }
}
