// The stand-in server's front door. Google's servers take a query with characters such as '|'
// unescaped (the hangouts screen sends keyword=pizza|donut|...), which the JDK's HttpServer refuses
// with a 400 before any handler sees it. So the port the app calls is this relay: it escapes each
// request's target, hands the request to the HttpServer and passes the answer back, one request a
// connection ("Connection: close" both ways).
package server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Relay {

    private final ServerSocket front;
    private final int backPort;

    Relay(int port, int backPort) throws IOException {
        this.front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.backPort = backPort;
        start(this::accept);
    }

    int port() {
        return front.getLocalPort();
    }

    void close() throws IOException {
        front.close();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                start(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket socket) {
        try (Socket client = socket; Socket back = new Socket(InetAddress.getLoopbackAddress(), backPort)) {
            InputStream fromClient = new BufferedInputStream(client.getInputStream());
            InputStream fromBack = new BufferedInputStream(back.getInputStream());
            String head = head(fromClient);
            if (head == null || !head.endsWith("\r\n\r\n")) {
                return;
            }
            int end = head.indexOf("\r\n"), a = head.indexOf(' '), b = head.lastIndexOf(' ', end);
            OutputStream toBack = back.getOutputStream();
            toBack.write(closing(head.substring(0, a + 1) + escape(head.substring(a + 1, b)) + head.substring(b)));
            toBack.flush();
            start(() -> {
                try {
                    fromClient.transferTo(toBack);
                } catch (IOException ignored) {
                    // the exchange is over
                }
                try {
                    // A client that left mid-request (a failed upload) must not leave the HttpServer
                    // waiting for the rest of its body: it answers one exchange at a time.
                    back.shutdownOutput();
                } catch (IOException ignored) {
                    // already closed
                }
            });
            OutputStream toClient = client.getOutputStream();
            String answer = head(fromBack);
            while (answer != null && answer.startsWith("HTTP/1.1 1")) {
                toClient.write(answer.getBytes(StandardCharsets.ISO_8859_1));
                toClient.flush();
                answer = head(fromBack);
            }
            if (answer != null) {
                toClient.write(closing(answer));
                fromBack.transferTo(toClient);
            }
        } catch (IOException ignored) {
            // a connection dropped by either side
        }
    }

    /** A message head up to its blank line, as ISO-8859-1 text; null at the end of the stream. */
    private static String head(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) {
                return sb.toString();
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static byte[] closing(String head) {
        String h = head.replaceAll("(?im)^connection:[^\r\n]*\r\n", "");
        return (h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String target) {
        StringBuilder sb = new StringBuilder();
        for (char c : target.toCharArray()) {
            sb.append(c <= ' ' || c > '~' || "|^`{}\"<>\\".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return sb.toString();
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "stand-in relay");
        t.setDaemon(true);
        t.start();
    }
}
