/*
 * Cart operations as POST requests: changing a toy's count with a flag, removing toys by an id
 * string, adding one toy and listing the cart. Each path is written in full under /mo/app/cart and
 * appended directly to Consts.host.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

public class CartApi extends BaseApi {
    private static final String base = "/cart";

    final String list = "/mo/app/cart/list";

    final String remove = "/mo/app/cart/remove";

    final String add="/mo/app/cart/add";

    final String update="/mo/app/cart/update/toyNum";


    public ToyRequest update(long toyId,int flag,BaseApi.Listener<ToyResponse>listener){
        ParamBuild param=ParamBuild.create()
                .add(ApiKeys.toyId,toyId)
                .add(ApiKeys.flag,flag);
        return startRequest(Consts.host+update,param,listener);
    }

    public ToyRequest remove(String toyIds,BaseApi.Listener<ToyResponse> listener){
        // All ids go as a single string under the literal key toyIds, so a caller removing several
        // toys must join them into that one string.
        ParamBuild param=ParamBuild.create().add("toyIds",toyIds);
        return startRequest(Consts.host+remove,param,listener);
    }

    public ToyRequest add(long toyId,BaseApi.Listener<ToyResponse> listener){
        ParamBuild param=ParamBuild.create().add(ApiKeys.toyId,toyId);
        return startRequest(Consts.host+add,param,listener);
    }

    public ToyRequest list(BaseApi.Listener<ToyResponse> listener){
        ParamBuild param=ParamBuild.create();
        return startRequest(Request.Method.POST,Consts.host+list,param,listener);
    }
}
