/*
 * Fetches the city list by POSTing an empty parameter set to host plus /home/cities; the method is
 * passed explicitly though POST is also the default.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class CItyLIstApi extends BaseApi {
    private static final String base = "/home";
    final String list = base + "/cities";

    public ToyRequest list(BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create();
        return startRequest(Request.Method.POST, Consts.host + list, param, listener);
    }
}
