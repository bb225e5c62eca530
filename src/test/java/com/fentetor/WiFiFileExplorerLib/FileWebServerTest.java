package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class FileWebServerTest extends WebCase {

    /**
     * Asks the system for a free port and releases it at once; the caller binds it later.
     */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Reads the whole answer of a request; the connection's status is then at hand. */
    static byte[] read(HttpURLConnection c) throws Exception {
        // Error replies have their body on the error stream, which is null when there is none.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toByteArray();
    }

    /** A request as a browser makes it, following the redirects. */
    static HttpURLConnection open(int port, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        return c;
    }

    @Test
    public void rootListsHomeFolder() throws Exception {
        file("notes.txt", "hello");
        new File(home, "Photos").mkdir();
        HttpURLConnection c = open(port, "/");
        String page = new String(read(c));
        assertEquals(200, c.getResponseCode());
        assertTrue(page.contains("notes.txt"));
        assertTrue(page.contains("Photos"));
    }

    @Test
    public void exitBeforeTheThreadRunsEndsIt() throws Exception {
        // The last argument is false, so plain http.
        FileWebServer s = new FileWebServer(ct, Settings.PREFS_NAME, "127.0.0.1", freePort(), false);
        // Asked to stop before start; the thread must then end on its own within 5 s.
        s.processExit();
        s.start();
        s.join(5000);
        assertFalse(s.isAlive());
    }

    @Test
    public void fileDownloadsWithItsBytes() throws Exception {
        byte[] bytes = {0, 1, 2, (byte) 0xff, 'a'};
        File f = new File(home, "data.bin");
        Files.write(f.toPath(), bytes);
        // The absolute path is the link the listing gives a file.
        Reply r = get(f.getAbsolutePath());
        assertEquals(200, r.code);
        assertArrayEquals(bytes, r.body);
    }

    @Test
    public void multipartUploadLandsInFolder() throws Exception {
        // Posting to the folder's own path stores the part under its filename there.
        Reply r = post(dir, "file", "up.txt", "uploaded");
        // An upload answers with a 301 redirect, not 200.
        assertEquals(301, r.code);
        assertEquals("uploaded", read(new File(home, "up.txt")));
    }
}
