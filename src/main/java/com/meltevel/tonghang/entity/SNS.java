/*
 * Serializable data holder for one piece of content with its author, counts and people. The
 * counts, the like flag and the comment, like and share lists have setters, so they can be changed
 * after loading. The other fields have only getters. The counts and their lists are separate
 * fields, so a change to one does not update the other.
 */
package com.meltevel.tonghang.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One piece of content: a post, and also the detail of an article or a service (same id space).
 * datetime is epoch milliseconds; favorite is set when the viewer has it among the favourites.
 */
public class SNS implements Serializable {

    private int id;
    private String title;
    private String content;
    private String url;
    private String pic;
    private long datetime;
    /**
     * Image URLs of the content; may be null when none were sent.
     */
    private List<String> imgs;
    private UserInfo userinfo;
    /**
     * The like count, paired with the like flag and the userlikes list; each is set on its own, so
     * after a like the caller updates favour, like and userlikes separately.
     */
    private int favour;
    /**
     * The comment count, kept apart from the comments list, so adding to one leaves the other
     * unchanged.
     */
    private int comment;
    private int share;
    private boolean like;
    private List<Comment> comments;
    private List<UserInfo> userlikes;
    private List<UserInfo> usershares;
    /**
     * When present, carries the favourite record with its favoriteId.
     */
    private Favorite favorite;

    public int getId() {
        return id;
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

    public String getPic() {
        return pic;
    }

    public long getDatetime() {
        return datetime;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public int getFavour() {
        return favour;
    }

    public void setFavour(int favour) {
        this.favour = favour;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<UserInfo> getUserlikes() {
        return userlikes;
    }

    public void setUserlikes(List<UserInfo> userlikes) {
        this.userlikes = userlikes;
    }

    public List<UserInfo> getUsershares() {
        return usershares;
    }

    public void setUsershares(List<UserInfo> usershares) {
        this.usershares = usershares;
    }

    public Favorite getFavorite() {
        return favorite;
    }
}
