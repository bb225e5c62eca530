/*
 * Restarts the server with a required password, then checks that pages and files answer with the
 * login form until the right password is posted. A POST to /x99_fentetor_login with the right
 * password sets the session cookie. A wrong password gets a 401 with the form and an error. send
 * keeps no cookies between connections, so the tests pass the cookie by hand in a Cookie header.
 * One test writes the form body separately after the headers, to check that the server waits for
 * the body.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/** Job 3: with a password set, pages need the login; logout drops the cookie. */
public class WebLoginTest extends WebCase {

    /**
     * The same name and value the server sets on a successful login.
     */
    private static final String COOKIE = "Cookie: id=x99_fentetor_cookie\r\n";

    @Before
    public void requirePassword() throws Exception {
        // The server from startServer was built before the password settings existed, so it is
        // stopped and a new one started after the commit.
        server.processExit();
        prefs().putBoolean(string(R.string._requirePasswordKey), true).putString(string(R.string._passwordKey), "s3cret").commit();
        start();
    }

    private Reply login(String password) throws Exception {
        return send("POST", "/x99_fentetor_login", "Content-Type: application/x-www-form-urlencoded\r\n",
                ("password=" + password).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginOpensThePagesAndLogoutClosesThem() throws Exception {
        file("notes.txt", "secret notes");
        String page = get(dir).text();
        assertTrue(page.contains("action=\"/x99_fentetor_login\""));
        assertFalse(page.contains("notes.txt"));
        // Without the cookie, the file's contents must not come back.
        assertFalse(get(dir + "notes.txt").text().contains("secret notes"));

        Reply r = login("s3cret");
        assertEquals(302, r.code);
        assertEquals("/", r.header("Location"));
        assertEquals("id=x99_fentetor_cookie; path=/", r.header("Set-Cookie"));
        page = send("GET", dir, COOKIE, null).text();
        assertTrue(page.contains(">notes.txt</a>"));
        // The logout link calls deleteCookie with the cookie's name.
        assertTrue(page.contains("javascript:deleteCookie(\"x99_fentetor_cookie\")'>" + string(R.string.logout)));
        assertEquals("secret notes", send("GET", dir + "notes.txt", COOKIE, null).text());
    }

    @Test
    public void wrongPasswordGetsTheFormAgainWithAnError() throws Exception {
        Reply r = login("guess");
        assertEquals(401, r.code);
        assertNull(r.header("Set-Cookie"));
        assertTrue(r.text().contains(string(R.string.password_incorect)));
        assertTrue(r.text().contains("action=\"/x99_fentetor_login\""));
    }

    @Test
    public void loginWorksWhenTheFormArrivesAfterTheHeaders() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write(("POST /x99_fentetor_login HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                    + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 15\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The pause lets the server read the headers before any body bytes arrive.
            Thread.sleep(200);
            s.getOutputStream().write("password=s3cret".getBytes(StandardCharsets.UTF_8));
            assertTrue(new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("HTTP/1.1 302 "));
        }
    }
}
