// Stand-in for the IM SDK's EMClient (the SDK and its chat server can't be had), written for this
// app: an in-process client; login succeeds for any non-empty user name.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * A second party's text to a user, e.g. from a test or the backend replacement: kept in both
     * conversations, and handed to the listeners when "to" is the logged-in user.
     */
    public static EMMessage deliverText(String from, String to, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        message.setFrom(from);
        instance.chatManager.sendMessage(message);
        return message;
    }

    /** Calls back at once, on the calling thread. */
    public void login(String userName, String password, EMCallBack callBack) {
        if (TextUtils.isEmpty(userName)) {
            callBack.onError(1, "user name is empty");
            return;
        }
        currentUser = userName;
        callBack.onSuccess();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
