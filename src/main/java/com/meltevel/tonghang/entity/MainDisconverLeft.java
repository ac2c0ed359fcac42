package com.meltevel.tonghang.entity;

/**
 * A row of the discover list: a recommended user, active or new.
 */
public class MainDisconverLeft {

    private boolean active;
    private UserInfo userInfo;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
