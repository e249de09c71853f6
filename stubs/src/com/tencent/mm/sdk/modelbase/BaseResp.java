// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served; WeChat is absent here): WeChat's
// answer to a request; errCode 0 is success, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
