package com.meltevel.tonghang.entity;

import java.io.Serializable;

/**
 * A comment on a post, article or service (circleId); replyId is the comment it answers, 0 for none.
 * datetime is epoch milliseconds.
 */
public class Comment implements Serializable {

    private int id;
    private int circleId;
    private int replyId;
    private String content;
    private long datetime;
    private UserInfo userinfo;

    public int getId() {
        return id;
    }

    public int getCircleId() {
        return circleId;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getContent() {
        return content;
    }

    public long getDatetime() {
        return datetime;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }
}
