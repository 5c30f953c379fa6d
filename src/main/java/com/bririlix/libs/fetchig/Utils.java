/*
 * Small helpers that read a whole stream into a UTF-8 string, write a string as UTF-8 and take the
 * first regex group from some text. Both stream helpers close the stream they are given, even when
 * reading or writing fails.
 */
package com.bririlix.libs.fetchig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Reads the whole stream as UTF-8 and closes it. A null stream (no body) reads as "".
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            inputStream.close();
        }
        // The bytes are decoded once at the end, so a multibyte character split across two buffer
        // reads stays intact.
        return out.toString("UTF-8");
    }

    public static void writeStream(OutputStream outputStream, String data) throws IOException {
        try {
            outputStream.write(data.getBytes("UTF-8"));
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * @return the first group of the first match of regex in text, or "" when there is none
     */
    public static String findMatch(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // group(1) needs the regex to have at least one capturing group; the pattern is compiled
        // again on every call.
        return matcher.find() ? matcher.group(1) : "";
    }
}
