/*
 * Tests multipart uploads sent with WebCase's post helper by checking the files that land in home
 * and the pages the server returns. Name clashes, overwriting, client paths in the file name and
 * an empty name are each covered. The upload count is seeded through the preferences key
 * _filesUploaded. After each test the .stpxio.os file in external storage is deleted, so whatever
 * the server wrote there does not carry into the next test.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/** Job 6: multipart upload with a unique name or overwriting, and the free limit of 50. */
public class WebUploadTest extends WebCase {

    @After
    public void dropLimitMarker() {
        new File(Environment.getExternalStorageDirectory(), ".stpxio.os").delete();
    }

    @Test
    public void uploadTakesAUniqueNameOrOverwrites() throws Exception {
        file("up.txt", "old");
        // A plain POST to a name that already exists keeps the old file, stores the new one as
        // "(2) up.txt" and answers with a 301 redirect back to the folder.
        Reply r = post(dir, "file", "up.txt", "new");
        assertEquals(301, r.code);
        assertEquals(dir, r.header("Location"));
        assertEquals("new", read(new File(home, "(2) up.txt")));
        assertEquals("old", read(new File(home, "up.txt")));
        // With action=6 the same upload replaces up.txt in place.
        post(dir + "?action=6", "file", "up.txt", "n");
        assertEquals("n", read(new File(home, "up.txt")));
        // A Windows-style path sent as the file name is cut down to its last segment, win.txt.
        post(dir, "file", "C:\\Users\\me\\win.txt", "w");
        assertEquals("w", read(new File(home, "win.txt")));
        // Three files remain: up.txt, "(2) up.txt" and win.txt, since the overwrite added none.
        assertEquals(3, home.list().length);
    }

    @Test
    public void theFiftiethUploadSendsTheFormToTheUpgradePage() throws Exception {
        // At 49 uploads of 50, the page says one remains and the form still posts to the folder.
        prefs().putInt(string(R.string._filesUploaded), 49).commit();
        String page = get(dir).text();
        assertTrue(page.contains(String.format(string(R.string.uploads_remaining), 50, 1)));
        assertTrue(page.contains("name=\"uploadFile\" style=\"margin: 0px; padding: 0px;\" action=\"" + dir + "\" enctype=\"multipart/form-data\" method=\"POST\">"));
        // The 50th upload reaches the limit, so the form switches to a GET to the upgrade page,
        // which names the limit of 50.
        post(dir, "file", "last.txt", "x");
        page = get(dir).text();
        assertTrue(page.contains(String.format(string(R.string.uploads_remaining), 50, 0)));
        assertTrue(page.contains("name=\"uploadFile\" style=\"margin: 0px; padding: 0px;\" action=\"x99_fentetor_pro_version.html\" enctype=\"multipart/form-data\" method=\"GET\">"));
        assertTrue(get(dir + "x99_fentetor_pro_version.html").text().contains(String.format(string(R.string.feature_not_available_limit_reached), 50)));
    }

    @Test
    public void emptyFileNameIsRefused() throws Exception {
        // An empty file name gives an error page quoting the IOException, and nothing is written
        // to home.
        String page = post(dir, "file", "", "").text();
        assertTrue(page.contains(string(R.string.could_not_upload_file) + "<BR>java.io.IOException: " + string(R.string.filename_not_valied)));
        assertEquals(0, home.list().length);
    }
}
