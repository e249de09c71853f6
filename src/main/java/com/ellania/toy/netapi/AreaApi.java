/*
 * Fetches the region hierarchy with GET, one level per method: provinces with no parameter, cities
 * of a province whose id is sent as pid, and districts of a city whose id is sent as cid. A caller
 * walks the levels in order, passing each chosen id into the next call.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;

public class AreaApi extends BaseApi {
    private static final String BASE = "/area";

    final String PROVINCE = "/province";
    final String CITY = "/city";
    final String DISTRICT = "/district";
    final String LIST = "/list";

    /**
     * 省级
     */
    public ToyRequest province(ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create();
        // Resolves to host plus /area/province/list; city and district follow the same
        // level-then-/list pattern.
        return startRequest(Request.Method.GET, Consts.host + BASE + PROVINCE + LIST, param, listener);
    }

    /**
     * 市级
     */
    public ToyRequest city(long pid, ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create().add("pid", pid);
        return startRequest(Request.Method.GET, Consts.host + BASE + CITY + LIST, param, listener);
    }

    /**
     * 区域：如杭州市的下城区
     */
    public ToyRequest district(long cid, ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create().add("cid", cid);
        return startRequest(Request.Method.GET, Consts.host + BASE + DISTRICT + LIST, param, listener);
    }
}
