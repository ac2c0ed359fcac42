package com.meltevel.tonghang.entity;

/**
 * A feed banner: image and the page it opens.
 */
public class Banner {

    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
