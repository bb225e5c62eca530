package com.fentetor.WiFiFileExplorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fentetor.WiFiFileExplorerLib.FileWebServerTest;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The older single-class server on the external storage folder: its listing, names and redirects. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    private WebServer server;
    private int port;
    private File root;

    @Before
    public void startServer() throws Exception {
        // Marked mounted first, so the external storage folder the server shares is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        port = FileWebServerTest.freePort();
        server = new WebServer(RuntimeEnvironment.getApplication(), "127.0.0.1", port);
        server.start();
    }

    @After
    public void stopServer() {
        // Frees the port; each test starts its own server on a new one.
        server.processExit();
    }

    /** The status line and headers, a blank line, then the body, as the server sent them. */
    private String get(String path) throws Exception {
        // A raw socket, so the reply is seen exactly as sent, with redirects unfollowed.
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(30000);
            s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // Reads until the server closes; ISO-8859-1 keeps one char per byte.
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void listingShowsNamesAsTextWithTheHourOfDayAndServesThemByTheirEscapedPath() throws Exception {
        File f = new File(root, "\u00e9<b>.txt");
        Files.write(f.toPath(), "e".getBytes());
        // The hour 15 must print as 15, not 03.
        f.setLastModified(LocalDateTime.of(2020, 1, 2, 15, 4, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        String page = get("/");
        // Names are escaped as HTML entities: é as &eacute;, < as &lt;.
        assertTrue(page.contains(">&eacute;&lt;b&gt;.txt</a>"));
        assertTrue(page.contains("2020-01-02 15.04.05"));
        // é is C3 A9 in UTF-8; the body after the blank line is the one byte e.
        assertTrue(get("/%C3%A9%3Cb%3E.txt").endsWith("\r\n\r\ne"));
    }

    @Test
    public void deletedSubfolderGoesBackToItsParentFolder() throws Exception {
        File deeper = new File(root, "sub/deeper");
        deeper.mkdirs();
        // ?1 on a folder deletes it and redirects to its parent, with a closing slash.
        assertTrue(get("/sub/deeper/?1").contains("Location: http://127.0.0.1:" + port + "/sub/\r\n"));
        assertFalse(deeper.exists());
    }
}
