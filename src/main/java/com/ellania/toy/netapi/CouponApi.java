/*
 * Builds request objects for the coupon endpoints. Each public method puts its arguments into a
 * ParamBuild, appends a fixed path to Consts.host, and passes both, with the caller's listener, to
 * the inherited startRequest, returning the ToyRequest it gives back. The paths are formed once
 * per instance from the "/coupon" prefix, except the two flash endpoints, which rewrite that
 * prefix. The only state is these constant paths, so the methods can be called in any order.
 */
package com.ellania.toy.netapi;

import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class CouponApi extends BaseApi {


    private static final String base = "/coupon";

    final String unavailable = base + "/unavailable/list";
    final String list = base + "/list";
    final String exchange = base + "/exchange";// 兑换
    final String newCoupon = base + "/new";
    final String intro = base + "/intro";
    final String recommend = base + "/recommend";


    /**
     * replace turns "/coupon" into "/flash/coupon", so this field holds "/flash/coupon/home" and
     * the next holds "/flash/coupon/take". Changing base changes both.
     */
    final String robCouponHome = base.replace("coupon", "flash/coupon") + "/home";
    final String robCoupon = base.replace("coupon", "flash/coupon") + "/take";


    /**
     * 抢购优惠券
     *
     * @param couponId 优惠券id
     */
    public ToyRequest robCoupon(int couponId, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("id", couponId);
        // Passes 1 as the leading argument, where most calls in this class pass 0. The value goes
        // to startRequest unchanged.
        return startRequest(1, Consts.host + robCoupon, build, listener);
    }

    /**
     * 抢优惠券
     */
    public ToyRequest robCouponHome(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + robCouponHome, build, listener);
    }

    /**
     * 可兑换的券
     * recommend
     */
    public ToyRequest recommend(long total, long storeId, Listener<ToyResponse> listener) {
        // The total is sent as "tr" and the store id as "cid". The shorter overloads below drop
        // these keys from the end, one at a time.
        ParamBuild build = ParamBuild.create().add("tr", total).add("cid", storeId);
        return startRequest(0, Consts.host + recommend, build, listener);
    }

    public ToyRequest recommend(long total, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("tr", total);
        return startRequest(0, Consts.host + recommend, build, listener);
    }

    public ToyRequest recommend(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + recommend, build, listener);
    }


    /**
     * 我的优惠券说明
     */
    public ToyRequest intro(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + intro, build, listener);
    }

    /**
     * 是否显示可新用户券入口，以及可领的券
     */
    public ToyRequest newCoupon(Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create();
        return startRequest(0, Consts.host + newCoupon, build, listener);
    }

    /**
     * 已失效券列表
     */
    public ToyRequest unavailable(long couponId, int len, Listener<ToyResponse> listener) {
        // couponId and len are sent exactly as given, with no range check. list(long, int) builds
        // the same two keys for its own path.
        ParamBuild build = ParamBuild.create().add("couponId", couponId).add("len", len);
        return startRequest(0, Consts.host + unavailable, build, listener);
    }

    /**
     * 兑换券
     *
     * @param code 兑换码
     */
    public ToyRequest exchange(String code, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("invCode", code);
        // Uses the three-argument startRequest with no leading int, unlike every other call in
        // this class. The code is sent under the key "invCode".
        return startRequest(Consts.host + exchange, build, listener);
    }

    /**
     * 可使用的券列表
     */
    public ToyRequest list(long couponId, int len, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add("couponId", couponId).add("len", len);
        return startRequest(0, Consts.host + list, build, listener);
    }

    /**
     * 可使用的券列表
     */
    public ToyRequest list(long total, Listener<ToyResponse> listener) {
        // Reuses the list path with only "tr", so it shares an endpoint with list(long, int) but
        // none of its keys.
        ParamBuild build = ParamBuild.create().add("tr", total);
        return startRequest(0, Consts.host + list, build, listener);
    }


}
