/*
 * Takes a result code and a string map and does nothing when the map is null. Code 0 calls b.i.a
 * before and after the report to b.c. Any other code reads "error_msg" into the report string
 * instead.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class h implements l {
    final g b;
    final c a;

    h(g request, c handler) {
        this.b = request;
        this.a = handler;
    }

    @Override
    public void a(int resultCode, HashMap<String, String> data) {

        if (data != null) {
            String oldChannelId = data.get("channel_id");
            String oldUserId = data.get("user_id");
            String errorMsg = null;
            if (resultCode == 0) {
                b.i.a(b.a_4, a);
            } else {
                errorMsg = data.get("error_msg");
            }
            // toast_flag is 0 only when both a.g() and b.b are true, and 1 otherwise.
            boolean toasted = a.g() && b.b;
            if (b.c != null) {
                int toast_flag = toasted ? 0 : 1;
                b.c.c(resultCode, d.access$5500(b.i, resultCode,
                        oldChannelId, b.d_3, b.e, oldUserId, errorMsg, toast_flag));
            }

            if (resultCode == 0) {
                b.i.a(toasted, b.a_4, a);
            }
        }
    }

}
