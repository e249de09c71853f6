/*
 * Fetches suite data as GET requests: a list with a fixed len of 1000, and one suite's summary by
 * its id.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class SuiteApi extends BaseApi {

    private static final String BASE = "/suite";
    final String list;
    final String summary;

    public SuiteApi() {
        // These paths omit the prefix; BASE is inserted between Consts.host and the path at call
        // time, giving /suite/list and /suite/summary.
        list = "/list";
        summary = "/summary";
    }

    public ToyRequest list(final BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("len", 1000);

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + BASE + list, param, listener);
        return request;
    }

    public ToyRequest detail(long id, BaseApi.Listener<ToyResponse> listener) {
        // The id is sent under the key sid.
        ParamBuild param = ParamBuild.create().add("sid", id);

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + BASE + summary, param, listener);
        return request;
    }

}
