/*
 * Runs file operations through GET links for single items and through the multi-select form for
 * selections, then checks the folder on disk after each step. Each successful operation answers
 * with a 301 whose Location is the folder to show next. That is the current folder, or the
 * destination for copy and move. Later steps in a test build on earlier ones, so the order of
 * calls in each test matters. Failing operations are checked for their own error strings and for
 * leaving files untouched.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/** Job 7: new folder, rename, delete, copy, move, zip, unzip, on one item and on a selection. */
public class WebFileManagementTest extends WebCase {

    private void assertRedirect(String to, Reply r) {
        assertEquals(301, r.code);
        assertEquals(to, r.header("Location"));
    }

    @Test
    public void newFolderGetsAUniqueName() throws Exception {
        assertRedirect(dir, get(dir + "?action=17&name=New%20Folder"));
        get(dir + "?action=17&name=New%20Folder");
        assertTrue(new File(home, "New Folder").isDirectory());
        assertTrue(new File(home, "(2) New Folder").isDirectory());
    }

    @Test
    public void renameDeleteCopyAndMoveOneItem() throws Exception {
        file("a.txt", "alpha");
        file("sub/x.txt", "x");
        assertRedirect(dir, get(dir + "a.txt?action=21&name=b.txt"));
        assertEquals("alpha", read(new File(home, "b.txt")));
        assertFalse(new File(home, "a.txt").exists());

        // Copying into the folder the item already sits in yields a "Copy of " name instead of
        // overwriting.
        assertRedirect(dir, get(dir + "b.txt?action=2&name=" + dir));
        assertEquals("alpha", read(new File(home, "Copy of b.txt")));
        // dest/ does not exist yet; the copy creates it, places sub inside, and redirects there.
        assertRedirect(dir + "dest/", get(dir + "sub/?action=2&name=" + dir + "dest/"));
        assertEquals("x", read(new File(home, "dest/sub/x.txt")));

        assertRedirect(dir + "dest/", get(dir + "b.txt?action=42&name=" + dir + "dest/"));
        assertRedirect(dir + "dest/", get(dir + "sub/?action=42&name=" + dir + "dest/"));
        assertEquals("alpha", read(new File(home, "dest/b.txt")));
        // dest/sub already exists from the copy, so the moved folder gets the "(2) " prefix, as
        // new folders do.
        assertEquals("x", read(new File(home, "dest/(2) sub/x.txt")));
        assertFalse(new File(home, "b.txt").exists() || new File(home, "sub").exists());

        assertRedirect(dir, get(dir + "dest/?action=1"));
        // The space in the file name is percent-encoded in the URL.
        assertRedirect(dir, get(dir + "Copy%20of%20b.txt?action=1"));
        // Deleting dest/ with its contents and then the copy leaves home empty.
        assertEquals(0, home.list().length);
    }

    @Test
    public void zipAndUnzipOneItem() throws Exception {
        file("sub/x.txt", "x");
        assertRedirect(dir, get(dir + "sub/?action=3"));
        // The archive is written beside the folder as sub.zip, with entries relative to the
        // folder.
        assertEquals(Map.of("x.txt", "x"), unzip(Files.readAllBytes(new File(home, "sub.zip").toPath())));
        assertRedirect(dir, get(dir + "sub.zip?action=4"));
        // Unzipping puts the entries in the folder that holds the zip, so x.txt lands directly in
        // home.
        assertEquals("x", read(new File(home, "x.txt")));
    }

    @Test
    public void selectionIsCopiedMovedZippedUnzippedAndDeleted() throws Exception {
        file("a.txt", "alpha");
        file("sub/x.txt", "x");
        // The destination comes in the name query parameter and the items in the fileNames field.
        assertRedirect(dir + "dest/", post(dir + "?action=35&name=" + dir + "dest/", "fileNames", null, "a.txt:sub/"));
        assertEquals("alpha", read(new File(home, "dest/a.txt")));
        assertEquals("x", read(new File(home, "dest/sub/x.txt")));

        assertRedirect(dir + "moved/", post(dir + "?action=43&name=" + dir + "moved/", "fileNames", null, "a.txt:sub/"));
        assertEquals("x", read(new File(home, "moved/sub/x.txt")));
        // Moving a.txt and sub out of home leaves neither behind, while dest keeps its copies.
        assertFalse(new File(home, "a.txt").exists() || new File(home, "sub").exists());

        assertRedirect(dir, select("14", "dest/:moved/"));
        String[] zips = home.list((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);
        // One zip of dest/ and moved/, each holding a.txt and sub/x.txt, gives 4 entries; its name
        // is not fixed, so it is found by the .zip ending.
        assertEquals(4, unzip(Files.readAllBytes(new File(home, zips[0]).toPath())).size());

        assertRedirect(dir, select("13", "dest/:moved/"));
        // After both folders are deleted, only the zip is left in home.
        assertEquals(1, home.list().length);
        assertRedirect(dir, select("34", zips[0]));
        // Unzipping brings both folders back, so the entries keep their folder prefixes.
        assertEquals("x", read(new File(home, "moved/sub/x.txt")));
        assertEquals("alpha", read(new File(home, "dest/a.txt")));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        Reply r = get(dir + "?action=17&name=");
        assertTrue(r.text().contains(string(R.string.no_name_found_create_directory)));
        assertEquals(0, home.list().length);
    }

    @Test
    public void failedRenameAndMoveReportTheirOwnErrors() throws Exception {
        file("a.txt", "alpha");
        String rename = get(dir + "gone.txt?action=21&name=b.txt").text();
        assertTrue(rename.contains(string(R.string.rename_failed) + "<BR>"));
        // The destination lies inside a.txt, which is a file, so the move cannot happen.
        String move = get(dir + "a.txt?action=42&name=" + dir + "a.txt/inner/").text();
        assertTrue(move, move.contains(string(R.string.file_could_not_be_moved) + "<BR>"));
        assertEquals("alpha", read(new File(home, "a.txt")));
    }
}
