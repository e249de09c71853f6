// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi; not served, and Alipay is absent
// here): a web page to share.
package com.alipay.share.sdk.openapi;

public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;
}
