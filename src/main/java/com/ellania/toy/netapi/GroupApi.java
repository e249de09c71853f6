/*
 * Sends group-buy requests. Each method fills a ParamBuild, joins a "/group" path to Consts.host,
 * and hands both to the inherited startRequest with the caller's listener. payCheck and pay share
 * one rule: the group id and the order id are each added only when non-empty, so either can be
 * left out. pay always adds channel and payMoney, and it uses the form of startRequest without the
 * leading int.
 */
package com.ellania.toy.netapi;

import android.text.TextUtils;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class GroupApi extends BaseApi {


    private static final String base = "/group";

    //  团购首页
    final String list = base + "/home";

    // 所有团购单列表
    final String orderlist = base + "/order/list";

    // 按团购申请进行检测
    final String payCheck = base + "/pay/check";

    // 按团购进行支付
    final String pay = base + "/pay";

    //团购订单详情
    final String orderDetail = base + "/order/detail";

    //  生成团购分享信息
    final String shareInfo = base + "/share/info";


    /**
     * 得到团购列表
     */
    public ToyRequest list(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + list, build, listener);
    }

    /**
     * 得到团购单列表
     */
    public ToyRequest orderList(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + orderlist, build, listener);
    }

    /**
     * 团购分享信息
     */

    public ToyRequest shareInfo(String groupId, String orderId, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("groupId", groupId).add("orderId", orderId);
        return startRequest(0, Consts.host + shareInfo, build, listener);
    }

    public void submitAgain(String orderId, ToyNetResponseListener responseListener) {

    }

    public ToyRequest payCheck(String groupId, String orderId, Listener<ToyResponse> responseListener) {
        ParamBuild build = ParamBuild.create();
        // TextUtils.isEmpty treats null and "" alike. So payCheck(null, "42") sends only
        // orderId=42, and two empty ids send no keys at all.
        if (!TextUtils.isEmpty(groupId))
            build.add("groupId", groupId);
        if (!TextUtils.isEmpty(orderId))
            build.add("orderId", orderId);

        return startRequest(0, Consts.host + payCheck, build, responseListener);
    }

    public ToyRequest pay(String groupId, String orderId, long payMoney, int channel, ToyNetResponseListener responseListener) {
        ParamBuild build = ParamBuild.create();
        if (!TextUtils.isEmpty(groupId))
            build.add("groupId", groupId);
        if (!TextUtils.isEmpty(orderId))
            build.add("orderId", orderId);
        // channel and payMoney are added on every call, even when both ids were skipped. payMoney
        // is a long passed through unchanged.
        build.add("channel", channel);
        build.add("payMoney", payMoney);

        return startRequest(Consts.host + pay, build, responseListener);
    }

    public ToyRequest orderDetail(String orderId, Listener<ToyResponse> listener) {
        // The caller's orderId is sent under the key "mbOrderId", not "orderId" as in the other
        // methods of this class.
        ParamBuild build = ParamBuild.create().add("mbOrderId", orderId);
        return startRequest(0, Consts.host + orderDetail, build, listener);
    }
}
