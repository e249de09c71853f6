// Stand-in for the old Weibo SDK 3.x share API (com.sina.weibo.sdk; not served, and Weibo is absent
// here): Weibo's answer to a share (errCode: see WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
