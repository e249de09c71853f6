/*
 * Requests the search filter list with a GET that carries no parameters.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class SearchApi extends BaseApi {
    private static final String base = "/search";
    final String filterList;

    public SearchApi() {
        // Full path is /search/filter/list; Consts.host is prepended when the request is started.
        filterList = base + "/filter/list";
    }

    public ToyRequest filterList(BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create();

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + filterList, param, listener);

        return request;
    }

}
