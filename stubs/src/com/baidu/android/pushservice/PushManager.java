// Stand-in for the Baidu Cloud Push SDK's com.baidu.android.pushservice.PushManager (not on any
// Maven repository). Only the members the app calls; the state lives in memory. Starting work
// "binds" with a made-up channel id; handing it to the app's push receiver comes with the receiver.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static String channelId;
    private static boolean enabled;

    /**
     * Binds once (a channel id is made on the first start) and enables push.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
        }
        enabled = true;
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
     * Unbinds: the next start makes a new channel id.
     */
    public static void stopWork(Context context) {
        channelId = null;
        enabled = false;
    }
}
