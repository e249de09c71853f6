/*
 * Sends times-card order requests under /order/times/card: a buy check by tcType, a submit with
 * seqId, tcType and type, and a payment request. Only the check names GET; submit and payment use
 * BaseApi's default method. Each call builds its keys, prefixes Consts.host and returns the
 * ToyRequest from startRequest.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class TimesCardApi extends BaseApi {

    private static final String base = "/order/times/card";
    final String buyCheck;
    final String submit;
    final String memberPay;

    public TimesCardApi() {
        buyCheck = base + "/buy/check";
        submit = base + "/submit";
        memberPay = base + "/pay";
    }

    public ToyRequest memberPay(String seqId,
                                String orderId,
                                int channel,
                                int choiceCityId,
                                BaseApi.Listener<ToyResponse> listener){
        // Sends orderId, seqId, channel and choiceCityId exactly as given.
        ParamBuild param = ParamBuild.create().add("orderId", orderId)
                .add("seqId", seqId)
                .add("channel", channel)
                .add("choiceCityId", choiceCityId);

        ToyRequest request = startRequest(Consts.host + memberPay, param, listener);

        return request;
    }

    public ToyRequest buyCheck(int tcType, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("tcType", tcType);

        // Explicit GET with tcType as the only key.
        ToyRequest request = startRequest(Request.Method.GET, Consts.host + buyCheck, param, listener);

        return request;
    }

    public ToyRequest submit(String seqId, int tcType, int type, BaseApi.Listener<ToyResponse> listener) {
        // seqId, tcType and type are sent as given to the submit path.
        ParamBuild param = ParamBuild.create()
                .add("seqId", seqId)
                .add("tcType", tcType)
                .add("type", type);

        ToyRequest request = startRequest(Consts.host + submit, param, listener);

        return request;
    }

}
