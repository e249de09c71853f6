/*
 * POSTs the user's chosen city code to host plus /user/update/cityCode under the cityCode key from
 * ApiKeys; the reply arrives through the listener.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class CityUpdateApi extends BaseApi {
    private static final String base = "/user/update";
    final String cityCodes = base + "/cityCode";

    public ToyRequest cityUp(String cityCode, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add(ApiKeys.cityCode, cityCode);
        return startRequest(Request.Method.POST, Consts.host + cityCodes, param, listener);
    }
}
