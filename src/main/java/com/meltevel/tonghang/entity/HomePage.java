package com.meltevel.tonghang.entity;

import java.util.List;

/**
 * A user's homepage: the profile, the posts, the first service (or null), and whether the user is
 * already the viewer's friend (friend) or has a request from the viewer pending (apply).
 */
public class HomePage {

    private UserInfo userinfo;
    private List<SNS> sns;
    private UserService service;
    private boolean friend;
    private boolean apply;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public List<SNS> getSns() {
        return sns;
    }

    public UserService getService() {
        return service;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isApply() {
        return apply;
    }
}
