/*
 * Holds integer values for several categories (circle, track, friend, check, service, system,
 * article) plus an overall unread message count and an article unread count. All are plain int
 * fields that start at 0 and change only through their setters.
 */
package com.meltevel.tonghang.entity;

public class RedMessage {
    private int circle;
    private int track;
    private int friend;
    private int check;
    private int service;
    private int system;
    private int article;
    /**
     * Not computed from the category fields; it holds whatever value was last set.
     */
    private int unReadMsgCount;
    /**
     * Separate from article; setting one leaves the other unchanged.
     */
    private int articleunread;

    public int getArticleunread() {
        return articleunread;
    }

    public void setArticleunread(int articleunread) {
        this.articleunread = articleunread;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getArticle() {
        return article;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }



    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }
}
