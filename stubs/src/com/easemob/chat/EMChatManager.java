// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): the chat client, with no chat
// server behind it. Signing in always succeeds. A sent message is kept in the conversation with its
// receiver and reported sent (on the main thread). Messages come in only when a test delivers one
// with deliver(from, text): it is kept, unread, in the conversation with the sender, and the
// listeners registered for new messages are told.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String username, String password, final EMCallBack callback) {
        // Any name and password are taken; the name is kept only as the receiver of delivered
        // messages, while Easemob checks both with its server and may answer through onError.
        currentUser = username;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        getConversation(message.getTo()).addMessage(message);
        main.post(new Runnable() {
            @Override
            public void run() {
                message.status = EMMessage.Status.SUCCESS;
                callback.onSuccess();
            }
        });
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** For tests only: a text message from the user "from" arrives. */
    public static EMMessage deliver(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(new TextMessageBody(text));
        instance.getConversation(from).addMessage(message);
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage);
        for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(instance.listeners.entrySet())) {
            if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                e.getKey().onEvent(event);
            }
        }
        return message;
    }
}
