/*
 * Queries toy listings and details, every one as a GET to a path under /toy. The list methods
 * share one pattern: a query string built by the caller goes under q, tid is added only when it is
 * not -1, and name only when TextUtils.isEmpty is false, which excludes both null and a
 * zero-length string. hotList builds its own Query object and serializes it with GsonHelper
 * instead of taking one from the caller.
 */
package com.ellania.toy.netapi;

import android.text.TextUtils;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.Query;
import com.ellania.toy.model.ToySort;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class ToyApi extends BaseApi {

    private static final String base = "/toy";
    final String summary;
    final String list;
    final String preferentialList;
    final String inrentList;
    final String memberList;

    public ToyApi() {
        summary = base + "/summary";
        list = base + "/list";
        preferentialList = base + "/special/money/list";
        inrentList = base + "/inrent/list";
        memberList = base + "/member/list";
    }

    public ToyRequest memberList(String q, long tid, String toySize, String name, BaseApi.Listener<ToyResponse> listener) {
        // q and toySize are always added; with tid = -1 and a null name the request carries only
        // those two keys.
        ParamBuild param = ParamBuild.create().add("q", q).add("toySize", toySize);
        if (tid != -1) {
            param.add("tid", tid);
        }
        if(!TextUtils.isEmpty(name)){
            param.add("name",name);
        }

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + memberList, param, listener);

        return request;
    }

    public ToyRequest inrentList(final BaseApi.Listener<ToyResponse> listener) {
        // inrentList and preferentialList send an empty parameter set.
        ParamBuild param = ParamBuild.create();

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + inrentList, param, listener);

        return request;
    }

    public ToyRequest list(String q, long tid, String name, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("q", q);
        if (tid != -1) {
            param.add("tid", tid);
        }
        if(!TextUtils.isEmpty(name)){
            param.add("name",name);
        }

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + list, param, listener);

        return request;
    }
    public ToyRequest list(String q, long tid, String name, BaseApi.Listener<ToyResponse> listener ,boolean isBusness) {
        // Same as the four-argument list except for the added rt=1 key; Java selects this overload
        // by the extra trailing argument.
        ParamBuild param = ParamBuild.create().add("q", q).add("rt",1);
        if (tid != -1) {
            param.add("tid", tid);
        }
        if(!TextUtils.isEmpty(name)){
            param.add("name",name);
        }

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + list, param, listener);

        return request;
    }

    public ToyRequest preferentialList(final BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create();

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + preferentialList, param, listener);

        return request;
    }

    public ToyRequest hotList(BaseApi.Listener<ToyResponse> listener) {
        // Sets a ToySort with fixed values on a new Query, serializes it to JSON and sends it as q
        // to the ordinary list path.
        Query query = new Query();
        query.setToySort(new ToySort(5L, ""));

        ParamBuild param = ParamBuild.create().add("q", GsonHelper.toJson(query));

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + list, param, listener);

        return request;
    }

    public ToyRequest detail(long id,int scene, BaseApi.Listener<ToyResponse> listener) {
        // Sends the toy id under tid together with scene, to the /toy/summary path.
        ParamBuild param = ParamBuild.create().add("tid", id).add("scene",scene);

        ToyRequest request = startRequest(Request.Method.GET, Consts.host + summary, param, listener);

        return request;

    }

}
