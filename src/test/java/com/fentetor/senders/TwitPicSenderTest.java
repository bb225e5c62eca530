/*
 * Checks that TwitPicSender.sendPic throws IOException when the server's reply ends before its
 * declared length. A one-shot local server reads the request head, then drains the body by its
 * Content-Length. It then answers with a head promising 200 bytes, sends only a short XML prolog
 * and closes the socket.
 */
package com.fentetor.senders;

import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TwitPicSenderTest {

    /** Answers one request with a head that promises more body than it sends, then hangs up. */
    private static Thread replyCutShort(ServerSocket server) {
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                StringBuilder head = new StringBuilder();
                // Reads byte by byte up to the blank line that ends the head; lower-casing it lets
                // content-length be found in any case. Without that header the parse fails, and
                // the thread only prints the error.
                while (head.indexOf("\r\n\r\n") < 0)
                    head.append((char) in.read());
                String h = head.toString().toLowerCase();
                int at = h.indexOf("content-length:") + "content-length:".length();
                // Draining the whole body first lets the client finish sending, so the failure
                // comes from the short reply rather than from a write error.
                in.readNBytes(Integer.parseInt(h.substring(at, h.indexOf("\r\n", at)).trim()));
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 200\r\n\r\n<?xml version=\"1.0\"?>\n".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.start();
        return t;
    }

    @Test
    public void replyCutShortIsAFailure() throws Exception {
        // Port 0 lets the system pick any free port.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread t = replyCutShort(server);
            TwitPicSender sender = new TwitPicSender("user", "secret", "http://127.0.0.1:" + server.getLocalPort() + "/upload");
            assertThrows(IOException.class, () -> sender.sendPic(new byte[] {1, 2, 3}, "hello", "a.jpg"));
            // The 30-second cap keeps a stuck server thread from hanging the test.
            t.join(30000);
        }
    }
}
