package com.meltevel.tonghang.entity;

import java.io.Serializable;

/**
 * An industry article in a list. seen is set (any object) once the user has opened it; hot is
 * non-zero for a hot article; datetime is epoch milliseconds.
 */
public class Article implements Serializable {

    private int id;
    private String title;
    private String pic;
    private int pageView;
    private int comment;
    private long datetime;
    private int hot;
    private Seen seen;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getPageView() {
        return pageView;
    }

    public int getComment() {
        return comment;
    }

    public long getDatetime() {
        return datetime;
    }

    public int getHot() {
        return hot;
    }

    public Seen getSeen() {
        return seen;
    }

    public void setSeen(Seen seen) {
        this.seen = seen;
    }

    /**
     * Marker that the article has been seen; it carries nothing.
     */
    public static class Seen implements Serializable {
    }
}
