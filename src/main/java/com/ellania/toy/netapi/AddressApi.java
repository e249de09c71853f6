/*
 * Builds and queues address requests: adding a member address, fetching the default one, inserting
 * or updating through one method, listing and deleting. Each method fills a ParamBuild and hands
 * it to the inherited startRequest, which defaults to POST; only list uses GET. URLs are
 * Consts.host plus a path, and each returned ToyRequest is already queued, so callers hold it only
 * to cancel or inspect it.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;

public class AddressApi extends BaseApi {
    private static final String BASE = "/address";

    final String LIST = "/list";
    final String INSERT = "/gd/insert";
    final String UPDATE = "/gd/update";
    final String DELETE = "/delete";
    /**
     * These two paths already include BASE, while LIST, INSERT, UPDATE and DELETE get BASE
     * prepended at each call; mixing the styles when adding a path would double or drop the
     * prefix.
     */
    final String memberDefault = BASE + "/member/default";
    final String memberAdd = BASE + "/member/add";

    /**
     * 用户新增地址
     *
     * @param provinceId       省id
     * @param cityId           城市id
     * @param districtId       区域id
     * @param addressDetail    详细地址
     * @param addressConsignee 收货人
     * @param consigneePhone   收货人电话
     */
    public ToyRequest memberAdd(long provinceId, long cityId, long districtId, String addressDetail, String addressConsignee, String consigneePhone, ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create()
                .add("provinceId", provinceId)
                .add("cityId", cityId)
                .add("districtId", districtId)
                .add("addressDetail", addressDetail)
                .add("addressConsignee", addressConsignee)
                .add("consigneePhone", consigneePhone);
        return startRequest(Consts.host + memberAdd, param, listener);
    }

    /**
     * 用户默认收货地址
     */
    public ToyRequest memberDefault(ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create();
        return startRequest(Consts.host + memberDefault, param, listener);
    }

    public ToyRequest update(long aid, String addressJson, int isDefault, ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create()
                .add("addressJson", addressJson)
                .add("isDefault", isDefault);
        // An aid of 0 marks a new address and goes to /address/gd/insert; any other value,
        // negatives included, goes to /address/gd/update.
        if (aid == 0) {
            return startRequest(Consts.host + BASE + INSERT, param, listener);
        } else {
            return startRequest(Consts.host + BASE + UPDATE, param, listener);
        }
    }

    public ToyRequest list(ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create();
        return startRequest(Request.Method.GET, Consts.host + BASE + LIST, param, listener);
    }

    public ToyRequest deleteAddr(long aid, ToyNetResponseListener listener) {
        ParamBuild param = ParamBuild.create().add("aid", aid);
        return startRequest(Consts.host + BASE + DELETE, param, listener);
    }
}
