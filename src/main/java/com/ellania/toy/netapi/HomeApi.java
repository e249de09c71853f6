/*
 * Builds two home-screen requests from the "/home" prefix: the pop-up ad at "/home/ad" and the
 * list at "/home/list/v4". Neither sends parameters.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class HomeApi extends BaseApi {


    private static final String base = "/home";
    final String list2 = base + "/list/v4";
    final String popupBanner = base + "/ad";

    /**
     * 弹窗banner
     */
    public ToyRequest ad(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + popupBanner, build, listener);
    }

    /**
     * 商店列表信息及banner图
     */
    public ToyRequest list(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        // Passes 1 as the leading startRequest argument, where ad passes 0.
        return startRequest(1, Consts.host + list2, build, listener);
    }

}
