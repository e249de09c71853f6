/*
 * Joins Volley's success and error callbacks in one type, and setRequest tells the listener which
 * request it serves.
 */
package com.ellania.toy.netapi.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Volley's two callbacks in one, told which request they belong to.
 */
public interface RequestListener<T> extends Response.Listener<T>, Response.ErrorListener {
    void setRequest(Request<T> request);
}
