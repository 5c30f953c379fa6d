package app.support.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * UTF-8 text to and from connection streams. Both methods close the stream they are given.
 */
public class StreamUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StreamUtils() {
    }

    /**
     * Reads the whole stream. A null stream (an error answer without a body) reads as "".
     */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    public static void writeString(OutputStream out, String text) throws IOException {
        try {
            out.write(text.getBytes(UTF8));
            out.flush();
        } finally {
            out.close();
        }
    }
}
