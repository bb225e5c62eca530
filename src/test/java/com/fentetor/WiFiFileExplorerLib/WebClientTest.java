/*
 * Loads the root listing over plain HTTP and collects every script and stylesheet path the page
 * names under /x99_fentetor_res/. It fetches each one to check its status, MIME type and length,
 * and that it holds real text. A second test restarts the server with SSL on and reads a listing
 * and one script over HTTPS, accepting the server's self-signed certificate. The home folder holds
 * notes.txt, so the listing has a known name to look for.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Before;
import org.junit.Test;

/** The web client: its scripts and styles as a listing page loads them, and the server over https. */
public class WebClientTest extends WebCase {

    @Before
    public void fillHome() throws Exception {
        file("notes.txt", "hello");
    }

    /** The scripts and styles that a page names under /x99_fentetor_res/ (tags and the tree's theme). */
    static Set<String> scriptsAndStyles(String page) {
        Set<String> paths = new TreeSet<>();
        // A path ends at the first quote, apostrophe or space, and only .js and .css endings
        // count; the TreeSet drops paths named more than once.
        Matcher m = Pattern.compile("/x99_fentetor_res/[^\"' ]+\\.(js|css)").matcher(page);
        while (m.find()) {
            paths.add(m.group());
        }
        return paths;
    }

    @Test
    public void everyScriptAndStyleOfAListingAnswersWithItsType() throws Exception {
        HttpURLConnection c = FileWebServerTest.open(port, "/");
        String page = new String(FileWebServerTest.read(c));
        assertEquals(200, c.getResponseCode());
        assertTrue(page.contains("notes.txt"));

        Set<String> paths = scriptsAndStyles(page);
        assertTrue(paths.toString(), paths.contains("/x99_fentetor_res/x99_fentetor_jquery_latest.js"));
        assertTrue(paths.toString(), paths.contains("/x99_fentetor_res/themes/default/style.css"));
        // The lower bound checks that the page names many resources, not just the two checked by
        // name above.
        assertTrue(paths.toString(), paths.size() >= 15);
        for (String path : paths) {
            HttpURLConnection r = FileWebServerTest.open(port, path);
            byte[] body = FileWebServerTest.read(r);
            assertEquals(path, 200, r.getResponseCode());
            assertEquals(path, path.endsWith(".js") ? "application/javascript" : "text/css", r.getContentType());
            // Content-Length must equal the bytes actually read, so a header computed for a
            // different body fails here.
            assertEquals(path, r.getContentLength(), body.length);
            String text = new String(body, "UTF-8");
            assertTrue(path, text.trim().length() > 0);
            assertFalse(path, text.contains("placeholder until the web client is written"));
        }
    }

    @Test
    public void sslServesHttps() throws Exception {
        // The plain server from startServer is stopped first; start(true) replaces the field, so
        // stopServer later stops the SSL one.
        server.processExit();
        start(true);
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // A trust manager that checks nothing lets the handshake accept the server's self-signed
        // test certificate.
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        for (String path : new String[] {"/", "/x99_fentetor_res/x99_fentetor_common_js_v1.js"}) {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + path).openConnection();
            c.setSSLSocketFactory(trustAll.getSocketFactory());
            c.setHostnameVerifier((host, session) -> "127.0.0.1".equals(host)); // the self-signed test certificate
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            String body = new String(FileWebServerTest.read(c));
            assertEquals(path, 200, c.getResponseCode());
            // The listing must name notes.txt and the script must hold confirmAction, which shows
            // the body arrived and decrypted in full.
            assertTrue(path, path.equals("/") ? body.contains("notes.txt") : body.contains("function confirmAction"));
        }
    }
}
