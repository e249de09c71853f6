/*
 * Binds a push channel to a user with one request to the /push/b/bind path, using BaseApi's
 * default method.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class PushApi extends BaseApi {

    private static final String base = "/push";
    final String bind;

    public PushApi() {
        bind = base + "/b/bind";
    }

    public ToyRequest bind(String userId, String channelId, BaseApi.Listener<ToyResponse> listener) {
        // userId goes out under the key pid and channelId under cid.
        ParamBuild param = ParamBuild.create().add("pid", userId)
                .add("cid", channelId);

        ToyRequest request = startRequest(Consts.host + bind, param, listener);

        return request;
    }

}
