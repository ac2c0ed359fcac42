/*
 * Immutable pairing of a user's profile with an EMConversation chat session, fixed at construction
 * and exposed only through getters, with no setters.
 */
package com.meltevel.tonghang.entity;

import com.hyphenate.chat.EMConversation;

public class MainFriendsLeft {

    private UserInfo userInfo;
    private EMConversation conversation;

    public MainFriendsLeft(UserInfo userInfo, EMConversation conversation) {
        this.userInfo = userInfo;
        this.conversation = conversation;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }


    public EMConversation getConversation() {
        return conversation;
    }

}
