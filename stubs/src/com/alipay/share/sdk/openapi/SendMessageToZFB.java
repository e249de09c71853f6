// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi; not served, and Alipay is absent
// here): a share request.
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {

    public static class Req {
        public APMediaMessage message;
        public String transaction;
        public int scene;
    }
}
