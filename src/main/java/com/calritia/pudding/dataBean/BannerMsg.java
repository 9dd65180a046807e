/*
 * Stores three Strings through setters with no checks; getImage and getUrl return exactly what was
 * set, or null before that.
 */
package com.calritia.pudding.dataBean;

/**
 * One home-page banner: image address and the page it opens.
 */
public class BannerMsg {

    private String banner_id;
    private String image;
    private String url;

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
