// Stand-in for the old Weibo SDK 3.x share API (com.sina.weibo.sdk; not served, and Weibo is absent
// here): the answer codes of a share.
package com.sina.weibo.sdk.constant;

public class WBConstants {
    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
