/*
 * Posts a UTF-8 form body over HTTP with ten-second connect and read timeouts and returns the
 * whole reply as UTF-8 text. The connection is disconnected in every case, on return or on throw.
 */
package com.fenrerel.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * POSTs a form body and returns the reply's body; a failed connection or an error status
     * throws IOException.
     */
    public static String rawPost(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            // HttpURLConnection throws IOException here for an error status, so an error reply's
            // body is never read.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1 KB at a time until read returns -1 at the end of the stream.
            for (int len; (len = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, len);
            }
            in.close();
            return reply.toString("utf-8");
        } finally {
            conn.disconnect();
        }
    }
}
