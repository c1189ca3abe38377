/*
 * Builds a multipart/form-data body by hand on an HttpURLConnection. Each text param becomes a
 * UTF-8 part, then each file is streamed as an octet-stream part, and a closing boundary ends the
 * body. A status other than 200 raises an IOException; otherwise the whole response is read and
 * decoded as UTF-8. The connection is disconnected whether the call succeeds or throws.
 */
package com.app.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart form upload.
 */
public class CrashHandler {
    /** Posts params and files as multipart/form-data and returns the response body. */
    public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        // A random UUID makes it unlikely that the boundary text also appears inside a value or a
        // file.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each part is a delimiter line, its headers, a blank line, then the content;
                    // the trailing CRLF ends the part before the next delimiter.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> e : files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // File bytes are copied raw in 8 KB chunks, so a file is never held whole in
                    // memory.
                    InputStream in = new FileInputStream(e.getValue());
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The trailing -- marks the end of the body; with both maps null the body is only this
            // line.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            // getResponseCode completes the request and waits for the status line.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // The message carries the status, for example "HTTP 500"; the error body is not
                // read.
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads until end of stream; neither stream is closed here, so callers close their own.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
