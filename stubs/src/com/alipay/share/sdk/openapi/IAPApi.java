// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi; not served, and Alipay is absent
// here): the app's handle on Alipay. With Alipay absent it is neither installed nor supports
// sharing, and a share is not sent.
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean isZFBAppInstalled();

    boolean isZFBSupportAPI();

    boolean sendReq(SendMessageToZFB.Req req);
}
