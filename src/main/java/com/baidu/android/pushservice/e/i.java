/*
 * Takes a result code and a map. On code 0 with a_4 true it passes both ids to e.d and the db
 * singleton; on code 0 with a_4 false it calls e.a with only the user id. It then reports through
 * d_3.d or d_3.b, chosen by the same flag.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class i implements l {
    final d e;
    final boolean a_4;
    final String b;
    final String c;
    final a d_3;

    i(d manager, boolean bind, String channelId, String userId, a callback) {
        this.e = manager;
        this.a_4 = bind;
        this.b = channelId;
        this.c = userId;
        this.d_3 = callback;
    }

    @Override
    public void a(int resultCode, HashMap<String, String> data) {
        String errorMsg = null;
        if (resultCode == 0) {
            if (a_4) {
                e.d(b, c);

                com.baidu.android.pushservice.db.a.a().a(b, c);
            } else {
                e.a(null, c, false);
            }
        } else {
            errorMsg = data.get("error_msg");
        }
        if (d_3 != null) {
            // Unlike the call in h, this passes null in the first and fifth id slots and a fixed
            // flag of -1.
            String resultString = d.access$5500(e, resultCode, null, c,
                    b, null, errorMsg, -1);
            if (a_4) {
                d_3.d(resultCode, resultString);
            } else {
                d_3.b(resultCode, resultString);
            }
        }

    }
}
