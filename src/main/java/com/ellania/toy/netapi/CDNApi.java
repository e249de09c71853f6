/*
 * Sends a GET to host plus /cdn/upt with a file extension under it and a from value, returning the
 * queued request.
 */
package com.ellania.toy.netapi;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class CDNApi extends BaseApi {
    final String upt = base + "/upt";
    private static final String base = "/cdn";

    public ToyRequest upt(String it, int from, BaseApi.Listener<ToyResponse> listener) {
        // A null or empty extension falls back to jpg, so it is non-null for the log line and the
        // parameters below.
        if (TextUtils.isEmpty(it)) {
            it = "jpg";
        }
        Log.e("ToyRequest", it.toString() + "/" + from);
        ParamBuild param = ParamBuild.create()
                .add(ApiKeys.it, it)
                .add(ApiKeys.from, from);
        return startRequest(Request.Method.GET, Consts.host + upt, param, listener);
    }
}
