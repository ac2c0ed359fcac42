package com.meltevel.tonghang.entity;

/**
 * A visit to a user's homepage: the visitor and the time (epoch milliseconds).
 */
public class Track {

    private UserInfo userinfo;
    private long createTime;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public long getCreateTime() {
        return createTime;
    }
}
