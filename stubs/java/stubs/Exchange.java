// One HTTP request to a stand-in host and the answer it sets (see StandInServer).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Exchange {
    public final String method, host, path;
    public final Map<String, String> query;
    public final Map<String, String> headers;
    public final String body;
    int status = 404;
    String contentType = "application/json";
    byte[] answer = "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
    final List<String> cookies = new ArrayList<>();

    public Exchange(String method, String host, String target, Map<String, String> headers, String body) {
        int q = target.indexOf('?');
        this.method = method;
        this.host = host;
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = parse(q < 0 ? "" : target.substring(q + 1));
        this.headers = headers;
        this.body = body == null ? "" : body;
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) { // raw values with a stray % stay as sent
            return s;
        }
    }

    public Map<String, String> form() {
        return parse(body);
    }

    public String cookie(String name) {
        String c = headers.get("cookie");
        if (c == null) return null;
        for (String p : c.split(";")) {
            int i = p.indexOf('=');
            if (i > 0 && p.substring(0, i).trim().equals(name)) return p.substring(i + 1).trim();
        }
        return null;
    }

    public Exchange json(int status, String json) {
        return set(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public Exchange html(int status, String text) {
        return set(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public Exchange png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 8; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < 8; x++) {
                    raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return set(200, "image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    public Exchange setCookie(String nameValue) {
        cookies.add(nameValue);
        return this;
    }

    private Exchange set(int status, String type, byte[] bytes) {
        this.status = status;
        this.contentType = type;
        this.answer = bytes;
        return this;
    }
}
