// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served; WeChat is absent here): a
// payment request. Payment is billing, so it ends unpaid (cancelled) unless a test has called
// setPaid(true); then the stand-in settles the trade (prepayId) at the stand-in server's
// /pay/notify, as the billing service would. See WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    static volatile boolean paid;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    /** For tests only: whether the payments that follow succeed. */
    public static void setPaid(boolean paid) {
        PayReq.paid = paid;
    }

    public static boolean isPaid() {
        return paid;
    }
}
