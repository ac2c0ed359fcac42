// Stand-in for the IM SDK's EMMessage (the SDK can't be had), written for this app: text and
// image messages with string/boolean attributes.
package com.hyphenate.chat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE}

    public enum Direct {SEND, RECEIVE}

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private Type type;
    private Direct direct;
    private EMMessageBody body;
    private boolean unread;
    private Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type, EMMessageBody body, String to) {
        this.msgId = String.valueOf(ids.incrementAndGet());
        this.type = type;
        this.body = body;
        this.to = to;
        this.from = EMClient.getInstance().getCurrentUser();
        this.msgTime = System.currentTimeMillis();
        this.direct = Direct.SEND;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * sendOriginalImage is ignored here, whereas the SDK uses it to choose between sending the
     * full image and a compressed one.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    /** The receiver's own copy: same id, body and attributes, received and unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type, body, to);
        copy.msgId = msgId;
        copy.from = from;
        copy.msgTime = msgTime;
        copy.direct = Direct.RECEIVE;
        copy.unread = true;
        copy.attributes = new HashMap<>(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
