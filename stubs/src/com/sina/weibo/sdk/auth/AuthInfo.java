// Stand-in for the old Weibo SDK 3.x share API (com.sina.weibo.sdk; not served, and Weibo is absent
// here): the app's key, redirect address and scope for signing in to Weibo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /**
     * Keeps none of its arguments, unlike the Weibo SDK.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
