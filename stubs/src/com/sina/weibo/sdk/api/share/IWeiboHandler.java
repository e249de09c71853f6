// Stand-in for the old Weibo SDK 3.x share API (com.sina.weibo.sdk; not served, and Weibo is absent
// here): receives Weibo's answers handed to IWeiboShareAPI.handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
