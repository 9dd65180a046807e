/*
 * Stores a template's fields as Strings through setters, with no checks; only edit_url, image_url,
 * is_disable, name and view_url can be read back.
 */
package com.calritia.pudding.dataBean;

/**
 * One greeting-card poster template. is_disable is a textual flag, compared as a String.
 */
public class PosterMsg {

    /**
     * Four separate addresses (bg_url, edit_url, image_url, view_url) are kept; none is built from
     * another.
     */
    private String bg_url;
    private String category_name;
    private String created;
    private String edit_url;
    private String image_url;
    /**
     * Null until set, so comparing it needs the literal on the left or a null check.
     */
    private String is_disable;
    private String mark;
    /**
     * name is text as sent; no trimming is done.
     */
    private String name;
    private String view_url;

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getEdit_url() {
        return edit_url;
    }

    public void setEdit_url(String edit_url) {
        this.edit_url = edit_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_disable() {
        return is_disable;
    }

    public void setIs_disable(String is_disable) {
        this.is_disable = is_disable;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getView_url() {
        return view_url;
    }

    public void setView_url(String view_url) {
        this.view_url = view_url;
    }
}
