// Stand-in for the Baidu Cloud Push SDK's com.baidu.android.pushservice.PushManager (not on any
// Maven repository). Only the members the app calls; the state lives in memory. Starting work
// binds with a made-up user id and channel id and, as the SDK's service does, hands them to the
// app's push receiver in a broadcast (action RECEIVE, method "method_bind"). No push server is
// behind it: a message reaches the receiver (action MESSAGE, "message_string") only when
// deliver(...) is called, and only while bound.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    private static String userId;
    private static String channelId;
    private static boolean enabled;

    /**
     * Binds (ids are made on the first start after a stop), enables push and tells the app's
     * receiver the ids.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        if (channelId == null) {
            userId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            channelId = UUID.randomUUID().toString().replace("-", "");
        }
        enabled = true;
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("error_msg", 0);
        intent.putExtra("user_id", userId);
        intent.putExtra("channel_id", channelId);
        // The bind broadcast goes out at once with error 0, while the Baidu SDK first binds with
        // its push server and can report a failure code.
        context.sendBroadcast(intent);
    }

    public static boolean isConnected(Context context) {
        return channelId != null;
    }

    public static boolean isPushEnabled(Context context) {
        return enabled;
    }

    public static void resumeWork(Context context) {
        if (channelId != null) {
            enabled = true;
        }
    }

    /**
     * Unbinds: the next start makes new ids.
     */
    public static void stopWork(Context context) {
        channelId = null;
        enabled = false;
    }

    /**
     * For tests only: the push server sends the message (a JSON string) to this device. It reaches
     * the app's receiver only while push is bound and enabled.
     *
     * @return whether it was delivered
     */
    public static boolean deliver(Context context, String message) {
        if (channelId == null || !enabled) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("message_string", message);
        context.sendBroadcast(intent);
        return true;
    }
}
