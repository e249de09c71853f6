// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi; not served, and Alipay is absent
// here): makes the app's handle on the absent Alipay.
package com.alipay.share.sdk.openapi;

import android.content.Context;

public class APAPIFactory {

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        // Every answer is false whatever is installed, and appId and checkSignature are ignored,
        // unlike the real API.
        return new IAPApi() {
            @Override
            public boolean isZFBAppInstalled() {
                return false;
            }

            @Override
            public boolean isZFBSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToZFB.Req req) {
                return false;
            }
        };
    }
}
