package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileWebServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileWebServer server;
    private File home;
    private int port;

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Reads the whole answer of a request; the connection's status is then at hand. */
    static byte[] read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toByteArray();
    }

    static HttpURLConnection open(int port, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        return c;
    }

    static HttpURLConnection upload(int port, String pathAndQuery, String fileName, byte[] content) throws Exception {
        String boundary = "----test" + System.nanoTime();
        HttpURLConnection c = open(port, pathAndQuery);
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes());
        c.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        return c;
    }

    @Before
    public void startServer() throws Exception {
        Context ct = RuntimeEnvironment.getApplication();
        home = tmp.newFolder("home");
        ct.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putString(ct.getString(R.string._homeDirKey), home.getAbsolutePath()).commit();
        port = freePort();
        // as WebServerService builds and starts it
        server = new FileWebServer(ct, Settings.PREFS_NAME, "127.0.0.1", port, false);
        server.start();
    }

    @After
    public void stopServer() {
        server.processExit();
    }

    @Test
    public void rootListsHomeFolder() throws Exception {
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes());
        new File(home, "Photos").mkdir();
        HttpURLConnection c = open(port, "/");
        String page = new String(read(c));
        assertEquals(200, c.getResponseCode());
        assertTrue(page.contains("notes.txt"));
        assertTrue(page.contains("Photos"));
    }

    @Test
    public void fileDownloadsWithItsBytes() throws Exception {
        byte[] bytes = {0, 1, 2, (byte) 0xff, 'a'};
        File f = new File(home, "data.bin");
        Files.write(f.toPath(), bytes);
        HttpURLConnection c = open(port, f.getAbsolutePath());
        assertArrayEquals(bytes, read(c));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void multipartUploadLandsInFolder() throws Exception {
        HttpURLConnection c = upload(port, home.getAbsolutePath() + "/", "up.txt", "uploaded".getBytes());
        read(c);
        assertEquals(301, c.getResponseCode());
        assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "up.txt").toPath())));
    }
}
