package com.meltevel.tonghang.entity;

import java.io.Serializable;

/**
 * A favourite of the user: type 2 is an article, 3 a service; favoriteId > 0 when it exists.
 */
public class Favorite implements Serializable {

    private int favoriteId;
    private int type;
    private Article article;
    private UserService service;

    public int getFavoriteId() {
        return favoriteId;
    }

    public int getType() {
        return type;
    }

    public Article getArticle() {
        return article;
    }

    public UserService getService() {
        return service;
    }
}
