/*
 * Handles two kinds of broadcast from the push SDK. A receive action that reports a bind with
 * error code 0 passes the user and channel ids to BaiduPushHelper.bindServer. A message action has
 * its message string parsed, and the result is dispatched when parsing succeeds. All other actions
 * are ignored.
 */
package com.ellania.toy.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

/**
 * Hears the push service: a successful bind is registered with the server, and a message is
 * parsed and shown as a notification.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            // getIntExtra returns -1 when the extra is missing, so a bind result without it is not
            // registered with the server.
            if ("method_bind".equals(intent.getStringExtra("method")) && intent.getIntExtra("error_msg", -1) == 0) {
                BaiduPushHelper.bindServer(intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"));
            }
        } else if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
            PushDataParser.PushData data = PushDataParser.parse(intent.getStringExtra("message_string"));
            // A message the parser returns as null is dropped without any notification.
            if (data != null) {
                PushDataDispatcher.dispatch(data);
            }
        }
    }
}
