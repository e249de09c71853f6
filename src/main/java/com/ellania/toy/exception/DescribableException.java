/*
 * Wraps a code and a message meant for the user. The factory turns a Volley error into one of two
 * string resources and keeps the HTTP status when there is one.
 */
package com.ellania.toy.exception;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ellania.toy.R;
import com.ellania.toy.utils.ResUtil;

/**
 * An error whose message can be shown to the user as it is.
 */
public class DescribableException extends Exception {

    /**
     * The error code: the server's code, the HTTP status, or -1 when nothing was answered.
     */
    public final int error;

    public DescribableException(int code, String msg) {
        super(msg);
        this.error = code;
    }

    /**
     * No connection or a timeout reads as "no network"; anything else as a server error.
     */
    public static DescribableException createFromVolleyError(VolleyError e) {
        // networkResponse is null when no reply came back, which gives -1.
        int code = e.networkResponse != null ? e.networkResponse.statusCode : -1;
        // In Volley, NoConnectionError is a NetworkError, so it also reads as no network.
        if (e instanceof NetworkError || e instanceof TimeoutError) {
            return new DescribableException(code, ResUtil.getString(R.string.no_network));
        }
        // Every other Volley error, such as a server, auth or parse error, lands here; for
        // example, a 500 reply gives code 500 with the server-error text.
        return new DescribableException(code, ResUtil.getString(R.string.server_error));
    }
}
