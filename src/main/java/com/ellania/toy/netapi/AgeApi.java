/*
 * Queries age-range data with GET: nameList sends no parameters, and detail sends a single arId to
 * fetch one entry. Paths are built from base, so nameList resolves to host plus /age/name/list.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

/**
 * 年龄段接口
 */
public class AgeApi extends BaseApi {
    private static final String base = "/age";
    final String detail = base + "/detail";

    final String nameList=base+"/name/list";


    public ToyRequest nameList(BaseApi.Listener<ToyResponse> listener){
        ParamBuild param =ParamBuild.create();
        return startRequest(Request.Method.GET,Consts.host+nameList,param,listener);
    }

    public ToyRequest detail(long arId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add(ApiKeys.arId, arId);
        return startRequest(Request.Method.GET, Consts.host + detail, param, listener);
    }
}
