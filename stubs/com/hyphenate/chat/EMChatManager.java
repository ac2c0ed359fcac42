// Stand-in for the IM SDK's chat manager (the SDK and its chat server can't be had), written for
// this app: messages are kept in memory per user and per peer; a message to the logged-in user
// goes to the registered listeners on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** user -> (peer -> conversation) */
    private final Map<String, Map<String, EMConversation>> users = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private synchronized EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> conversations = users.get(user);
        if (conversations == null)
            users.put(user, conversations = new LinkedHashMap<>());
        EMConversation conversation = conversations.get(peer);
        if (conversation == null)
            conversations.put(peer, conversation = new EMConversation(peer));
        return conversation;
    }

    private synchronized Map<String, EMConversation> mine() {
        Map<String, EMConversation> conversations = users.get(EMClient.getInstance().getCurrentUser());
        return conversations == null ? Collections.<String, EMConversation>emptyMap() : conversations;
    }

    /**
     * Keeps the message in the sender's conversation with the receiver, and an unread copy in the
     * receiver's conversation with the sender; the copy goes to the listeners when the receiver is
     * the logged-in user.
     */
    public void sendMessage(EMMessage message) {
        conversation(message.getFrom(), message.getTo()).add(message);
        final EMMessage copy = message.receivedCopy();
        conversation(message.getTo(), message.getFrom()).add(copy);
        if (message.getTo() != null && message.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    List<EMMessage> list = new ArrayList<>();
                    list.add(copy);
                    for (EMMessageListener listener : listeners)
                        listener.onMessageReceived(list);
                }
            });
        }
    }

    /** Stores messages in their owner's conversation, skipping those already there. */
    public void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            if (message.direct() == EMMessage.Direct.SEND)
                conversation(message.getFrom(), message.getTo()).add(message);
            else
                conversation(message.getTo(), message.getFrom()).add(message);
        }
    }

    /** Everything is in memory already. */
    public void loadAllConversations() {
    }

    /** The logged-in user's conversation with the peer, or null when there is none. */
    public synchronized EMConversation getConversation(String peer) {
        return mine().get(peer);
    }

    /** The logged-in user's conversations that hold messages, by peer. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> result = new LinkedHashMap<>();
        for (Map.Entry<String, EMConversation> entry : mine().entrySet()) {
            if (entry.getValue().getLastMessage() != null)
                result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : mine().values())
            count += conversation.getUnreadMsgCount();
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
}
