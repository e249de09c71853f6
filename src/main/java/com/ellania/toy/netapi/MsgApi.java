/*
 * Requests the in-app message list. It joins Consts.host, "/msg" and "/list" into one URL and
 * sends it with empty parameters.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;

public class MsgApi extends BaseApi {
    private static final String BASE = "/msg";
    private static final String LIST = "/list";

    /**
     * 站内信列表
     */
    public ToyRequest list(ToyNetResponseListener responseListener) {
        ParamBuild paramBuild = ParamBuild.create();
        // The ToyNetResponseListener is passed straight to startRequest.
        return startRequest(0, Consts.host + BASE + LIST, paramBuild, responseListener);
    }
}
