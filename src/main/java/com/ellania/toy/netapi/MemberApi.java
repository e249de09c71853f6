/*
 * Sends two parameterless requests for the logged-in member, one to "/member/detail" and one to
 * "/member/page". Both go through startRequest with a leading 0 and the caller's listener.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class MemberApi extends BaseApi {


    private static final String base = "/member";

    final String page = base + "/page";
    final String detail = base + "/detail";

    /**
     * 登录用户详细信息
     */
    public ToyRequest detail(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + detail, build, listener);
    }

    /**
     * 页面数据接口
     * 用于App的个人中心页面展示数据
     */
    public ToyRequest page(Listener<ToyResponse> listener) {
        // Uses the same empty parameter set as detail; only the path differs.
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + page, build, listener);
    }
}
