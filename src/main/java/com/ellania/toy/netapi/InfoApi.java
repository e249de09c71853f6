/*
 * Sends requests under "/info". The score and feedback submissions use the three-argument
 * startRequest. The two version queries use the form with a leading 0.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class InfoApi extends BaseApi {

    private static final String base = "/info";

    final String nps = base + "/nps";
    final String latest = base + "/latest";
    final String feedback = base + "/feedback";
    final String latestStatus = base + "/latest/status";


    public ToyRequest nps(int score, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("content", "content").add("score", score);
        return startRequest(Consts.host + nps, build, listener);
    }

    /**
     * 提交反馈
     */
    public ToyRequest feedback(String content, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("content", content);
        return startRequest(Consts.host + feedback, build, listener);

    }

    /**
     * 版本号
     *
     * @param version android、ios依据需求传入
     */
    public ToyRequest latestStatus(String version, Listener<ToyResponse> listener) {
        // The argument named version is sent under the key "client". The javadoc says the caller
        // passes a platform value.
        ParamBuild build = ParamBuild.create().add("client", version);
        return startRequest(0, Consts.host + latestStatus, build, listener);
    }

    /**
     * 版本号
     */
    public ToyRequest latest(Listener<ToyResponse> listener) {
        // Sends no parameters, so unlike latestStatus it carries no "client" key.
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + latest, build, listener);
    }
}
