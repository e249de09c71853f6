// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served; WeChat is absent here): a
// request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
