/*
 * Tests the web server's search, folder-size, tree-node and upgrade pages through WebCase's get
 * helper, checking the exact HTML or XML text each reply holds. Each test first creates files with
 * WebCase's file helper, then requests a URL built from dir and matches literal markup fragments,
 * so any change to the page templates must be mirrored in these strings.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: search, folder size, the tree view's node requests, the upgrade page. */
public class WebSearchTreeTest extends WebCase {

    @Test
    public void searchFindsNamesInSubfolders() throws Exception {
        file("notes.txt", "");
        file("sub/deep/old-NOTES.md", "");
        file("sub/other.txt", "");
        // The search ignores case and reaches into sub/deep: notes.txt and old-NOTES.md both match
        // "notes", other.txt does not, and the summary item counts the two hits.
        String page = get(dir + "?mode=31&search=notes").text();
        assertTrue(page.contains(">notes.txt</a>"));
        assertTrue(page.contains(">old-NOTES.md</a>"));
        assertFalse(page.contains("other.txt"));
        assertTrue(page.contains("<li>\"notes\" (2)</li>"));
        // A wildcard pattern is matched against whole names: *.txt finds notes.txt and
        // sub/other.txt, but not the .md file.
        page = get(dir + "?mode=31&search=*.txt").text();
        assertTrue(page.contains(">other.txt</a>") && page.contains(">notes.txt</a>"));
        assertFalse(page.contains("old-NOTES.md"));
    }

    @Test
    public void folderSizeCountsWhatTheFolderHolds() throws Exception {
        file("sub/a.txt", "12345");
        file("sub/deep/b.txt", "678");
        Reply r = get(dir + "sub/?action=26");
        assertEquals("text/xml", r.header("Content-Type"));
        // sub/a.txt holds 5 bytes and sub/deep/b.txt 3, so the reported 8.0 bytes shows the total
        // includes nested folders.
        assertTrue(r.text(), r.text().endsWith("<DOCUMENT><SIZE>8.0 bytes</SIZE></DOCUMENT>"));
    }

    @Test
    public void treeNodeListsChildrenWithOrWithoutFiles() throws Exception {
        file("b.jpg", "");
        file("a-folder/x.txt", "");
        // The node request lists the children of nodepath as jstree list items, with folders
        // marked closed so they can be expanded later.
        String withFiles = get("/x99_fentetor_res/x99_fentetor_get_node.html?nodepath=" + dir).text();
        assertTrue(withFiles.startsWith("<li id=\"doob_tree_"));
        assertTrue(withFiles.contains("nodepath=\"" + dir + "a-folder/\" rel=\"folder\" class=\"jstree-closed\"><a href=\"" + dir + "a-folder/\">a-folder</a></li>"));
        // A picture's link opens it in prettyPhoto rather than pointing straight at the file.
        assertTrue(withFiles.contains("rel=\"picture\"><a href=\"javascript:$.prettyPhoto.open(['" + dir + "b.jpg'],['b.jpg'],['']);\">b.jpg</a></li>"));
        // Folders are listed ahead of files: a-folder appears before b.jpg.
        assertTrue(withFiles.indexOf("a-folder") < withFiles.indexOf("b.jpg"));
        String foldersOnly = get("/x99_fentetor_res/x99_fentetor_get_node_no_files.html?nodepath=" + dir).text();
        assertTrue(foldersOnly.contains(">a-folder</a>"));
        assertFalse(foldersOnly.contains("b.jpg"));
    }

    @Test
    public void upgradePageOffersTheProVersion() throws Exception {
        // The upgrade page is served under a folder path, and its back link returns to that
        // folder.
        String page = get(dir + "x99_fentetor_pro_version.html").text();
        assertTrue(page.contains(string(R.string.feature_not_available)));
        assertTrue(page.contains("play.google.com/store/apps/details?id=com.fentetor." + string(R.string._appLink)));
        assertTrue(page.contains("<a href=\"" + dir + "\">"));
    }
}
