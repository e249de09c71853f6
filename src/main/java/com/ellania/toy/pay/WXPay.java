/*
 * Launches a WeChat payment by parsing the JSON text built in PayHelper into a WXBean. It fills a
 * PayReq with fixed app and partner ids and with the bean's prepay id, nonce, time and sign, then
 * sends it through an IWXAPI.
 */
package com.ellania.toy.pay;

import android.app.Activity;

import com.ellania.toy.helper.GsonHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPay extends BasePayHelper {
    public WXPay(Activity activity) {
        this.activity = activity;
    }

    @Override
    void pay(String result, OnPayListener mOnPayListener) {
        PayReq req = new PayReq();
        IWXAPI iwxapi;
        iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";

        // Gson matches these field names to the keys in the JSON, such as prepay_id and nonce_str.
        WXBean bean = GsonHelper.fromJson(result, WXBean.class);
        req.prepayId = bean.prepay_id;
        req.nonceStr = bean.nonce_str;
        req.timeStamp = bean.time;
        // A fixed package value; only the other fields come from the server.
        req.packageValue = "Sign=WXPay";
        req.sign = bean.sign;

        iwxapi.sendReq(req);
    }

    public class WXBean {
        public String nonce_str;
        public String prepay_id;
        public String sign;
        public String time;
    }
}
