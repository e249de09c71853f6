/*
 * Collects text fields and files, then sends them in one multipart request and buffers the whole
 * reply in memory. Parameters must be added before send is called. Each map keeps insertion order
 * within its own kind, but all text fields are always written before any file part. Adding a name
 * twice replaces the earlier value.
 */
package com.ellania.toy.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A blocking multipart/form-data POST on HttpURLConnection, with the session cookie. send() runs in
 * the calling thread and returns the response body.
 */
public class HttpPostUtil {
    /**
     * Written with a leading "--" before every part, and with "--" on both sides after the last
     * part; the Content-Type header names it without the dashes.
     */
    private static final String BOUNDARY = "----ToyHttpPostBoundary";

    private final String url;
    private final Map<String, String> textParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public HttpPostUtil(String url) {
        this.url = url;
    }

    public void addFileParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public void addTextParameter(String name, String value) {
        textParams.put(name, value);
    }

    public byte[] send() throws Exception {
        // openConnection does not connect yet; the method and headers must be set before
        // getOutputStream, which starts the request.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Both limits are 10 seconds: one for setting up the connection, one for each wait for
            // data while reading.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The session cookie is sent only when one is stored; an empty value adds no header.
            String cookie = UserUtil.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty(UserUtil.COOKIE, cookie);
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> e : textParams.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : fileParams.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + e.getKey() + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // copy closes the file stream when it is done, even on error, but leaves out open
                // for the next part.
                copy(new FileInputStream(e.getValue()), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary ends the body, and out.close then finishes the upload before
            // the reply is read.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For an error status, getInputStream throws an IOException, which leaves send through
            // the finally block.
            copy(conn.getInputStream(), body);
            return body.toByteArray();
        } finally {
            // Runs on success and on any exception, releasing the connection either way.
            conn.disconnect();
        }
    }

    /**
     * Moves everything from in to out in 4 KB chunks; it always closes in and never closes out.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
