// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi; not served, and Alipay is absent
// here): a message to share.
package com.alipay.share.sdk.openapi;

public class APMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public String thumbUrl;
    public IMediaObject mediaObject;
}
