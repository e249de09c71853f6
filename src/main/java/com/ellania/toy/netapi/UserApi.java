/*
 * Client for the user endpoints under /user. Each method collects its parameters in a ParamBuild,
 * joins Consts.host with an endpoint path, and passes both with the listener to BaseApi's
 * startRequest, returning the ToyRequest it gets back. Reads use the overload that takes
 * Request.Method.GET with an empty ParamBuild; writes use the overload without a method argument.
 * Responses reach the caller only through the Listener as a ToyResponse; nothing here parses or
 * checks them.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

import java.io.UnsupportedEncodingException;

public class UserApi extends BaseApi {

    /**
     * Static prefix shared by every path; the paths are instance fields built from it, so changing
     * it moves all endpoints at once.
     */
    private static final String base = "/user";

    final String code = base + "/code";
    final String lor = base + "/lor";
    final String ral = base + "/ral";
    final String profile = base + "/profile";
    final String profileUpdate = base + "/profile/update";
    final String want = base + "/want";
    final String wantList = base + "/want/list";
    final String deleteWant = base + "/want/delete";
    final String charge = base + "/charge";
    final String chargeMoneyTabList = base + "/charge/list";
    final String depositCharge = base + "/deposit/charge";
    final String balanceDetail = base + "/balance/detail";
    final String depositDetail = base + "/deposit/detail";
    final String depositWithdraw = base + "/deposit/withdraw";
    final String redeem = base + "/redeem";
    final String notice = base + "/notice";
    final String invitation = base + "/invitation";
    final String showOrderList = base + "/order/show";

    /**
     * Asks the server to send an SMS code to phone.
     */
    public ToyRequest code(String phone, Listener<ToyResponse> listener) {
        // Only the phone is sent, through the startRequest overload without a method argument that
        // every write here uses.
        ParamBuild build = ParamBuild.create().add(ApiKeys.phone, phone);
        return startRequest(Consts.host + code, build, listener);
    }

    /**
     * Asks again, naming the channels already used ("a,b,"), so the server may pick another one.
     */
    public ToyRequest code(String phone, String channels, Listener<ToyResponse> listener) {
        // Same endpoint as the one-argument form; the only difference is the extra channel value,
        // passed on as the caller built it.
        ParamBuild build = ParamBuild.create().add(ApiKeys.phone, phone)
                .add(ApiKeys.channel, channels);
        return startRequest(Consts.host + code, build, listener);
    }

    /**
     * Login or register with phone, md5 password and SMS code (an empty code signs in with the
     * password alone). Declares the encoding failure that the register screen catches.
     */
    public ToyRequest lor(String phone, String pwd, String vcode, String cityCode, Listener<ToyResponse> listener)
            throws UnsupportedEncodingException {
        // pwd goes out exactly as given, so callers must hash it first; cityCode travels with the
        // credentials in the same form.
        ParamBuild build = ParamBuild.create().add(ApiKeys.phone, phone)
                .add(ApiKeys.pwd, pwd)
                .add(ApiKeys.code, vcode)
                .add(ApiKeys.cityCode, cityCode);
        return startRequest(Consts.host + lor, build, listener);
    }

    /**
     * Reset the password and login.
     */
    public ToyRequest ral(String phone, String pwd, String vcode, Listener<ToyResponse> listener) {
        // Same fields as lor except cityCode, posted to the ral path.
        ParamBuild build = ParamBuild.create().add(ApiKeys.phone, phone)
                .add(ApiKeys.pwd, pwd)
                .add(ApiKeys.code, vcode);
        return startRequest(Consts.host + ral, build, listener);
    }

    public ToyRequest profile(Listener<ToyResponse> listener) {
        // GET with an empty ParamBuild, so the request carries no parameters of its own.
        return startRequest(Request.Method.GET, Consts.host + profile, ParamBuild.create(), listener);
    }

    public ToyRequest profileUpdate(String name, String avatar, long babyId, long babyBD, int babySex,
            Listener<ToyResponse> listener) {
        // The three baby values use literal keys rather than ApiKeys constants, and babyBD is a
        // long like Baby.birthDate.
        ParamBuild build = ParamBuild.create().add(ApiKeys.name, name)
                .add(ApiKeys.avatar, avatar)
                .add("babyId", babyId)
                .add("babyBD", babyBD)
                .add("babySex", babySex);
        return startRequest(Consts.host + profileUpdate, build, listener);
    }

    /**
     * Adds a suite (toyId -1) or a toy (suiteId -1) to the want list.
     */
    public ToyRequest want(long suiteId, long toyId, int scene, Listener<ToyResponse> listener) {
        // scene is the only addition over the three-argument overload, which leaves the key out
        // entirely instead of sending a default.
        ParamBuild build = ParamBuild.create().add(ApiKeys.sid, suiteId)
                .add(ApiKeys.tid, toyId)
                .add(ApiKeys.scene, scene);
        return startRequest(Consts.host + want, build, listener);
    }

    public ToyRequest want(long suiteId, long toyId, Listener<ToyResponse> listener) {
        ParamBuild build = ParamBuild.create().add(ApiKeys.sid, suiteId)
                .add(ApiKeys.tid, toyId);
        return startRequest(Consts.host + want, build, listener);
    }

    /**
     * The want list.
     */
    public ToyRequest want(Listener<ToyResponse> listener) {
        // The want overloads differ only by parameters: this listener-only one reads the list by
        // GET from wantList, while the other two post to want.
        return startRequest(Request.Method.GET, Consts.host + wantList, ParamBuild.create(), listener);
    }

    public ToyRequest deleteWant(int type, long toyId, long suiteId, Listener<ToyResponse> listener) {
        // Both ids are always sent next to type, so callers pass a value even for the one that
        // does not apply.
        ParamBuild build = ParamBuild.create().add(ApiKeys.type, type)
                .add(ApiKeys.tid, toyId)
                .add(ApiKeys.sid, suiteId);
        return startRequest(Consts.host + deleteWant, build, listener);
    }

    /**
     * Charges the balance: lt is the charge tab, money in 1/1000 yuan.
     */
    public ToyRequest charge(int lt, long money, int channel, Listener<ToyResponse> listener) {
        // lt and money use literal keys, as do depositCharge and depositWithdraw, so a key change
        // must be made in each place.
        ParamBuild build = ParamBuild.create().add("lt", lt)
                .add("money", money)
                .add(ApiKeys.channel, channel);
        return startRequest(Consts.host + charge, build, listener);
    }

    public ToyRequest depositCharge(long money, int channel, Listener<ToyResponse> listener) {
        // Like charge without a tab value: only the amount and the channel.
        ParamBuild build = ParamBuild.create().add("money", money)
                .add(ApiKeys.channel, channel);
        return startRequest(Consts.host + depositCharge, build, listener);
    }

    public ToyRequest chargeMoneyTabList(Listener<ToyResponse> listener) {
        return startRequest(Request.Method.GET, Consts.host + chargeMoneyTabList, ParamBuild.create(), listener);
    }

    public ToyRequest balanceDetail(Listener<ToyResponse> listener) {
        return startRequest(Request.Method.GET, Consts.host + balanceDetail, ParamBuild.create(), listener);
    }

    public ToyRequest depositDetail(Listener<ToyResponse> listener) {
        return startRequest(Request.Method.GET, Consts.host + depositDetail, ParamBuild.create(), listener);
    }

    public ToyRequest depositWithdraw(String account, long money, Listener<ToyResponse> listener) {
        // account and money are passed on unchecked; any validation is left to the caller or the
        // server.
        ParamBuild build = ParamBuild.create().add("account", account)
                .add("money", money);
        return startRequest(Consts.host + depositWithdraw, build, listener);
    }

    /**
     * type 1 redeems a member card code, type 2 a balance code.
     */
    public ToyRequest redeem(int type, String code, Listener<ToyResponse> listener) {
        // Reuses the ApiKeys.code key that lor uses for the SMS code, here carrying the redeem
        // code.
        ParamBuild build = ParamBuild.create().add(ApiKeys.type, type)
                .add(ApiKeys.code, code);
        return startRequest(Consts.host + redeem, build, listener);
    }

    public ToyRequest getNotice(Listener<ToyResponse> listener) {
        // The remaining GET calls follow one pattern of an empty ParamBuild, a fixed path and the
        // listener; getNotice is the only one whose name differs from its path field.
        return startRequest(Request.Method.GET, Consts.host + notice, ParamBuild.create(), listener);
    }

    public ToyRequest invitation(Listener<ToyResponse> listener) {
        return startRequest(Request.Method.GET, Consts.host + invitation, ParamBuild.create(), listener);
    }

    public ToyRequest showOrderList(Listener<ToyResponse> listener) {
        return startRequest(Request.Method.GET, Consts.host + showOrderList, ParamBuild.create(), listener);
    }
}
