package com.meltevel.tonghang.entity;

/**
 * A user's homepage: the profile (with the user's service, if any), and whether the user is
 * already the viewer's friend (friend) or has a request from the viewer pending (apply).
 */
public class HomePage {

    private UserInfo userinfo;
    private boolean friend;
    private boolean apply;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isApply() {
        return apply;
    }
}
