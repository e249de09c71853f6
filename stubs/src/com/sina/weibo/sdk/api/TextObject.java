// Stand-in for the old Weibo SDK 3.x share API (com.sina.weibo.sdk; not served, and Weibo is absent
// here): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
