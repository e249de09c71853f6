// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): a chat message: sent by this user
// (direct SEND) or received (RECEIVE), with the state of its sending and whether it is still
// unread.
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private final Type type;
    private String to;
    private MessageBody body;
    public Direct direct;
    public Status status = Status.CREATE;
    boolean unread;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    static EMMessage createReceiveMessage(MessageBody body) {
        EMMessage message = new EMMessage(Type.TXT, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().currentUser;
        message.body = body;
        message.status = Status.SUCCESS;
        message.unread = true;
        return message;
    }

    /** Whom the message is for. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getTo() {
        return to;
    }
}
