/*
 * Sends one parameterless request to "/on/resume" and returns the ToyRequest that startRequest
 * produces. The path is joined directly to Consts.host because this class has no prefix constant.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;

public class OnResumeApi extends BaseApi {

    final String serviceClientUsable = "/on/resume";

    /**
     * 返回切后台时间。服务端判断时间，如果已登录则客户端再调用 tokenRefresh，空闲时长过长则踢出
     */
    public ToyRequest isServiceClientUsable(ToyNetResponseListener listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + serviceClientUsable, build, listener);
    }

}
