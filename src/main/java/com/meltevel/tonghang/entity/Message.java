package com.meltevel.tonghang.entity;

/**
 * A notification: type 1 system, 2 comment on a post, 3 on an article, 4 review, 5 on a service.
 * contentId is the post, article or service; datetime is epoch milliseconds.
 */
public class Message {

    private int id;
    private int type;
    private int contentId;
    private String title;
    private String content;
    private String url;
    private long datetime;
    private boolean read;
    private UserInfo userinfo;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getDatetime() {
        return datetime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }
}
