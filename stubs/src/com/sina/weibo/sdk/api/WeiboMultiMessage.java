// Stand-in for the old Weibo SDK 3.x share API (com.sina.weibo.sdk; not served, and Weibo is absent
// here): a share of text and a picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
