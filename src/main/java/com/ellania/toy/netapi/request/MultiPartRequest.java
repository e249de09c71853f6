/*
 * Sends one file and a set of form fields to the server as a multipart/form-data POST, and hands
 * the JSON reply to the listener as a ToyResponse. getBodyContentType announces the same fixed
 * boundary that getBody uses to separate each text part, the file part and the closing delimiter.
 * getHeaders adds the stored session cookie. parseNetworkResponse saves any cookie the reply sets
 * before it parses the body, and deliverResponse passes the result on. The whole file is read into
 * memory while the body is built.
 */
package com.ellania.toy.netapi.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST of multipart/form-data: the params as text parts and one file under filePartName.
 */
public class MultiPartRequest extends Request<ToyResponse> {
    /**
     * getBodyContentType and getBody both use this value, so the header and the body delimiters
     * always agree.
     */
    private static final String BOUNDARY = "----ToyMultiPartBoundary";

    private final String filePartName;
    private final File file;
    private final ParamBuild paramBuild;
    private final RequestListener<ToyResponse> listener;

    public MultiPartRequest(String url, String filePartName, File file, ParamBuild params,
            RequestListener<ToyResponse> listener) {
        super(Method.POST, url, listener);
        this.filePartName = filePartName;
        this.file = file;
        this.paramBuild = params;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (paramBuild != null) {
                // get() puts the common os and version fields first, so when a ParamBuild is given
                // they lead the text parts.
                for (Map.Entry<String, String> e : paramBuild.get().entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file part follows all text parts. Its filename is the file's own name, and its
            // type is always application/octet-stream, whatever the content.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + filePartName + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The file is copied in 4 KB chunks into the in-memory body. The close sits in
            // finally, so the file handle is released even when a read fails.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file bytes, and the trailing "--" marks this as the final
            // boundary.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            LogCat.L.e(e);
            // getBody may only throw AuthFailureError, so a read failure reaches Volley as one.
            throw new AuthFailureError("can not read " + file);
        }
        return out.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        // The cookie goes in first and super's headers after it, so a header of the same name from
        // super replaces it.
        UserUtil.setCookie(header);
        header.putAll(super.getHeaders());
        return header;
    }

    @Override
    protected Response<ToyResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cookie is saved before parsing, so it is kept even when the body is not valid
            // JSON.
            UserUtil.saveCookie(response.headers);
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(ToyResponse.parse(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including a malformed JSON body, becomes a ParseError that goes to the
            // listener's error callback.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ToyResponse response) {
        listener.onResponse(response);
    }
}
