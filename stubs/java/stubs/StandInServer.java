// Stand-in for the remote HTTPS hosts: a loopback proxy that answers CONNECT, speaks TLS and hands
// each request to InstagramStandIn or BackendStandIn by its Host.
package stubs;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers HTTP on a loopback port as a proxy. A CONNECT is acknowledged and turned into a
 * server-side TLS tunnel that uses the keystore's certificate, and one request is read from that
 * tunnel; a plain request is read straight from the socket. Each request is passed as an Object
 * array to the function stored in a system property, and the array it returns is written back as
 * the response. Using a system property lets a handler from a later class loader replace the
 * earlier one.
 */
public final class StandInServer {
    /** System property object: the request handler of the class loader that started last. */
    static final String HANDLER = "standin.handler";
    static final Host INSTAGRAM = new InstagramStandIn(), BACKEND = new BackendStandIn();

    private static final Map<Object, String> REASONS = Map.of(200, "OK", 302, "Found", 400, "Bad Request",
            403, "Forbidden", 404, "Not Found", 406, "Not Acceptable", 429, "Too Many Requests", 500, "Server Error");
    private final ServerSocket server;
    private final SSLContext tls;

    StandInServer(int port) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        tls = SSLContext.getInstance("TLS"); // Conscrypt inside Robolectric (SunJSSE fails there)
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                daemon(() -> connection(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connection(Socket raw) {
        try (Socket s = raw) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String first = line(in);
            Map<String, String> headers = headers(in);
            if (first.startsWith("CONNECT ")) {
                String host = first.split(" ")[1].split(":")[0];
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, 443, true)) {
                    ssl.setUseClientMode(false);
                    InputStream sin = new BufferedInputStream(ssl.getInputStream());
                    String request = line(sin);
                    // Only one request is read per connection or tunnel, and every response closes
                    // the connection, unlike a real host, which can keep an HTTP/1.1 connection
                    // open for further requests.
                    request(request, headers(sin), sin, ssl.getOutputStream(), host);
                }
            } else {
                request(first, headers, in, s.getOutputStream(), "");
            }
        } catch (Exception e) {
            // the client went away; nothing to answer
        }
    }

    @SuppressWarnings("unchecked")
    private void request(String line, Map<String, String> headers, InputStream in, OutputStream out, String host) throws IOException {
        String[] parts = line.split(" ");
        String target = parts[1].replaceFirst("^https?://[^/]*", "");
        int n = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
        byte[] body = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(body, off, n - off)) < 0) throw new IOException("short body");
        }
        host = headers.getOrDefault("host", host).split(":")[0];
        Object[] a = ((Function<Object[], Object[]>) System.getProperties().get(HANDLER))
                .apply(new Object[]{parts[0], host, target, headers, new String(body, StandardCharsets.UTF_8)});
        byte[] answer = (byte[]) a[2];
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(a[0]).append(' ').append(REASONS.getOrDefault(a[0], "Status"))
                .append("\r\nContent-Type: ").append(a[1]).append("\r\nContent-Length: ").append(answer.length)
                .append("\r\nConnection: close\r\n");
        for (String c : (List<String>) a[3]) head.append("Set-Cookie: ").append(c).append("\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(parts[0])) out.write(answer);
        out.flush();
    }

    /** The handler installed by StandIns.start: {method, host, target, headers, body} to {status, type, bytes, cookies}. */
    static Object[] serve(Object[] r) {
        @SuppressWarnings("unchecked")
        Exchange e = new Exchange((String) r[0], (String) r[1], (String) r[2], (Map<String, String>) r[3], (String) r[4]);
        try {
            boolean ig = e.host.equals("www.instagram.com") || e.host.equals("instagram.com") || e.host.equals("scontent.cdninstagram.com");
            (ig ? INSTAGRAM : BACKEND).handle(e);
        } catch (Exception x) {
            e.json(500, "{\"message\":\"" + x.getClass().getSimpleName() + "\"}");
        }
        return new Object[]{e.status, e.contentType, e.answer, e.cookies};
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        for (String l; !(l = line(in)).isEmpty(); ) {
            int i = l.indexOf(':');
            if (i > 0) h.merge(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim(), (x, y) -> x + "; " + y);
        }
        return h;
    }
}
