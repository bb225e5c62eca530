/*
 * Fetches files, folders and selections from the server and checks what comes back. A file arrives
 * inline or with an attachment header, and one file is removed after download. Folders and
 * multi-item selections arrive as zip bodies whose entries are unpacked and compared, and a
 * missing path gets the error page. One test reads StreamingZIPEntity directly to check that its
 * stream holds only the zip.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentetor.Web.StreamingZIPEntity;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;

/** Job 5: a file inline or as a download, download-then-delete, a folder or a selection as zip. */
public class WebDownloadTest extends WebCase {

    @Test
    public void fileComesInlineOrAsAttachment() throws Exception {
        file("a.txt", "alpha");
        Reply inline = get(dir + "a.txt");
        assertEquals(200, inline.code);
        assertEquals("alpha", inline.text());
        // Without the action parameter no Content-Disposition is sent, so a browser shows the file
        // inline.
        assertNull(inline.header("Content-Disposition"));
        Reply attachment = get(dir + "a.txt?action=5");
        assertEquals("alpha", attachment.text());
        assertEquals("attachment; filename=\"a.txt\"", attachment.header("Content-Disposition"));
    }

    @Test
    public void downloadThenDeleteRemovesTheFile() throws Exception {
        File f = file("temp.txt", "once");
        assertEquals("once", get(dir + "temp.txt?action=19").text());
        // action=19 must send the content and then remove the file from disk.
        assertFalse(f.exists());
    }

    @Test
    public void folderComesAsZip() throws Exception {
        file("sub/x.txt", "x");
        file("sub/deeper/y.txt", "y");
        Reply r = get(dir + "sub/?action=5");
        assertEquals("attachment; filename=\"sub.zip\"", r.header("Content-Disposition"));
        // Entry names are relative to the folder, so sub/deeper/y.txt is stored as deeper/y.txt,
        // and the archive takes the folder's name plus .zip.
        assertEquals(Map.of("x.txt", "x", "deeper/y.txt", "y"), unzip(r.body));
    }

    @Test
    public void zipContentEndsAfterTheZip() throws Exception {
        file("sub/x.txt", "x");
        InputStream in = new StreamingZIPEntity(ct, new File(home, "sub").getAbsolutePath()).getContent();
        // Reading the stream to its end must yield a valid zip holding only x.txt, with no stray
        // bytes after it.
        assertEquals(Map.of("x.txt", "x"), unzip(in.readAllBytes()));
    }

    @Test
    public void selectionComesAsZipAndNothingAfterIt() throws Exception {
        file("a.txt", "alpha");
        file("sub/x.txt", "x");
        file("left.txt", "not chosen");
        Reply r = select("18", "a.txt:sub/");
        assertEquals(200, r.code);
        assertEquals(Map.of("a.txt", "alpha", "sub/x.txt", "x"), unzip(r.body));
        // Reply keeps everything sent on the connection, so a second response after the zip would
        // show up here as "HTTP/1.1" in the body.
        assertFalse(r.text().contains("HTTP/1.1"));
    }

    @Test
    public void oneSelectedFileComesAloneWithoutARedirectAfterIt() throws Exception {
        file("a.txt", "alpha");
        Reply r = select("18", "a.txt");
        // A single selected file comes as itself under its own name, not wrapped in a zip.
        assertEquals("attachment; filename=\"a.txt\"", r.header("Content-Disposition"));
        assertEquals("alpha", r.text());
    }

    @Test
    public void missingFileGetsTheErrorPage() throws Exception {
        Reply r = get(dir + "gone.txt?action=5");
        // The error text is the resource string, a space, then the full requested path.
        assertTrue(r.text().contains(string(R.string.cannot_find_file_or_directory) + " " + dir + "gone.txt"));
    }
}
