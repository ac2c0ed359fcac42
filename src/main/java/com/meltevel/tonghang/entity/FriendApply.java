package com.meltevel.tonghang.entity;

/**
 * A friend request: pid is the other user, userinfo that user; confirm 0 pending, 1 accepted,
 * 2 refused.
 */
public class FriendApply {

    private int pid;
    private int confirm;
    private UserInfo userinfo;

    public int getPid() {
        return pid;
    }

    public int getConfirm() {
        return confirm;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }
}
