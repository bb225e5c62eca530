/*
 * Gives each subclass test a running FileWebServer on a free port over a fresh home folder, plus
 * raw-socket helpers for GET, one-part multipart POST and zip reading. startServer stores the home
 * path in the shared preferences before start() builds the server from the settings as they are
 * then. A subclass that changes settings must call processExit and start again, and stopServer
 * then stops whichever server the field holds. Replies come back as status code, header block and
 * raw body bytes, so tests can check binary content and anything written after the first response.
 */
package com.fentetor.WiFiFileExplorerLib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs FileWebServer as WebServerService builds it, on a home folder the test fills, and speaks
 * to it on 127.0.0.1 the way a browser does: GET links, the multi-select form, the upload form.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected final Context ct = RuntimeEnvironment.getApplication();
    protected FileWebServer server;
    protected File home;
    /** The home folder as the pages link it: absolute, with a closing slash. */
    protected String dir;
    protected int port;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        // Test URLs are dir plus a relative name, so "sub/" becomes the absolute path of home
        // followed by "sub/".
        dir = home.getAbsolutePath() + "/";
        prefs().putString(ct.getString(R.string._homeDirKey), home.getAbsolutePath()).commit();
        start();
    }

    @After
    public void stopServer() {
        // Stops the server the field holds now, including one a subclass restarted.
        server.processExit();
    }

    protected SharedPreferences.Editor prefs() {
        return ct.getSharedPreferences(Settings.PREFS_NAME, 0).edit();
    }

    /** Starts a server that reads the settings as they are now. */
    protected void start() throws Exception {
        start(false);
    }

    protected void start(boolean ssl) throws Exception {
        // Each start takes a new free port rather than the one the previous server held.
        port = FileWebServerTest.freePort();
        server = new FileWebServer(ct, Settings.PREFS_NAME, "127.0.0.1", port, ssl);
        server.start();
    }

    protected File file(String name, String content) throws Exception {
        File f = new File(home, name);
        // mkdirs creates parent folders for nested names such as "sub/deeper/y.txt".
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** All the server sent on one connection: the first status, its head, and everything after it. */
    static class Reply {
        int code;
        String head;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String header(String name) {
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith(name.toLowerCase() + ":"))
                    return line.substring(name.length() + 1).trim();
            return null;
        }
    }

    Reply send(String method, String pathAndQuery, String headers, byte[] body) throws Exception {
        // Content-Length is added only when there is a body; readAllBytes reads until the server
        // closes the connection, so the Reply holds every byte sent on it.
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(30000);
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            req.write((method + " " + pathAndQuery + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n" + headers
                    + (body == null ? "" : "Content-Length: " + body.length + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
            if (body != null)
                req.write(body);
            s.getOutputStream().write(req.toByteArray());
            byte[] all = s.getInputStream().readAllBytes();
            // ISO-8859-1 maps each byte to one char, so the index of the blank line is also its
            // byte offset in all; the body starts 4 bytes later, past "\r\n\r\n".
            int end = new String(all, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
            Reply r = new Reply();
            r.head = new String(all, 0, end, StandardCharsets.ISO_8859_1);
            // The status line reads like "HTTP/1.1 200 OK", so the second space-separated token is
            // the code.
            r.code = Integer.parseInt(r.head.split(" ")[1]);
            r.body = Arrays.copyOfRange(all, end + 4, all.length);
            return r;
        }
    }

    Reply get(String pathAndQuery) throws Exception {
        return send("GET", pathAndQuery, "", null);
    }

    /** A multipart POST with one part, as the multi-select form (fileNames) or the upload form (file) sends it. */
    Reply post(String pathAndQuery, String name, String fileName, String value) throws Exception {
        // nanoTime makes the boundary differ per call, so it is unlikely to occur inside the
        // value.
        String boundary = "----web" + System.nanoTime();
        // With a fileName the part gets a filename and an octet-stream type, as a file input
        // sends; without one it is a plain field. The closing boundary ends with "--".
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n" + value + "\r\n--" + boundary + "--\r\n";
        return send("POST", pathAndQuery, "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n",
                body.getBytes(StandardCharsets.UTF_8));
    }

    /** The multi-select form: the checked names, joined with ':', in its hidden fileNames field. */
    Reply select(String action, String names) throws Exception {
        // The form posts to the folder itself, so names are relative to dir; "a.txt:sub/" picks
        // one file and one folder.
        return post(dir + "?action=" + action, "fileNames", null, names);
    }

    static Map<String, String> unzip(byte[] zip) throws Exception {
        // A TreeMap keyed by entry name makes the result independent of entry order and comparable
        // with Map.of in assertions.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }

    String string(int id) {
        return ct.getString(id);
    }
}
