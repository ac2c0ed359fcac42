// Stand-in for the IM SDK's message listener (the SDK and its chat server can't be had), written
// for this app: only the call the app needs.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** Messages that reached the logged-in user; called on the main thread. */
    void onMessageReceived(List<EMMessage> messages);
}
