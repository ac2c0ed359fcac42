/*
 * Holds two lists of UserInfo that Gson fills from the JSON keys "active" and "new". The getters
 * and setters only read and replace the list references.
 */
package com.meltevel.tonghang.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recommend {

    @SerializedName("active")
    private List<UserInfo> activeUserList;
    /**
     * "new" is a Java keyword, so the field needs another name, and the annotation maps the JSON
     * key to it.
     */
    @SerializedName("new")
    private List<UserInfo> newUserList;

    public List<UserInfo> getActiveUserList() {
        return activeUserList;
    }

    public void setActiveUserList(List<UserInfo> activeUserList) {
        this.activeUserList = activeUserList;
    }

    public List<UserInfo> getNewUserList() {
        return newUserList;
    }

    public void setNewUserList(List<UserInfo> newUserList) {
        this.newUserList = newUserList;
    }
}
