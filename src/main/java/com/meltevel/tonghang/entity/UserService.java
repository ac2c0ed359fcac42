/*
 * Holds one service's id, title, description, image list and owning user. HomePageActivity and
 * TradeListFragment show only the title, the description and the first entry of imgs, and load no
 * image when the list is null or empty.
 */
package com.meltevel.tonghang.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A service a user offers: title, description and image URLs (local paths while being added).
 */
public class UserService implements Serializable {

    private int id;
    private String title;
    private String description;
    private List<String> imgs;
    /**
     * Has a getter but no setter here.
     */
    private UserInfo userinfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }
}
