/*
 * initSession signs in to the chat SDK and, on success, stores the service conversation in the
 * shared static field before telling the caller. OpenChatHelper reads that field to tell whether a
 * session is ready. A failed sign-in leaves the field as it was.
 */
package com.ellania.toy.helper;

import android.app.Activity;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.ellania.toy.utils.UserUtil;

/**
 * The customer-service chat session. conversation stays null until initSession has signed in, and
 * then holds the conversation with the service account, which the chat screen's messages are sent
 * to.
 */
public class ChatHelper {

    /** The customer-service account; the chat screen sets it as every message's receipt. */
    private static final String SERVICE_ACCOUNT = "100000";

    /**
     * Public and static: written by each successful sign-in and read by OpenChatHelper, which logs
     * a failure event while it is still null.
     */
    public static EMConversation conversation;

    /**
     * Signs in to chat as the current user and opens the conversation with customer service. The
     * callback hears the sign-in's result.
     */
    public static void initSession(Activity activity, final EMCallBack callBack) {
        String user = UserUtil.getUserId();
        // A missing or empty user id signs in as "guest"; the password is always empty.
        EMChatManager.getInstance().login(user == null || user.isEmpty() ? "guest" : user, "", new EMCallBack() {
            @Override
            public void onSuccess() {
                // Set before the caller's onSuccess, so the caller can use conversation at once.
                conversation = EMChatManager.getInstance().getConversation(SERVICE_ACCOUNT);
                callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                callBack.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                callBack.onProgress(progress, status);
            }
        });
    }
}
