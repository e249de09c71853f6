/*
 * Sends one parameterless request to "/on/start", joining Consts.host with the path directly
 * because there is no prefix constant. It returns the ToyRequest that startRequest produces.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;

public class OnStartApi extends BaseApi {

    final String onStart = "/on/start";

    /**
     * 返回客户端启动时间。服务端判断时间，如果已登录则客户端再调用 tokenRefresh，空闲时长过长则踢出
     */
    public ToyRequest onStart(ToyNetResponseListener listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + onStart, build, listener);
    }

}
