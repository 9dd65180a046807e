/*
 * Holds one prize category as plain fields with getters and setters and no logic. Each value
 * except choose is a String that stays null until its setter runs, so callers have to allow for
 * null before using name or image_url.
 */
package com.calritia.pudding.dataBean;

/**
 * One prize category of the scratch-card prize picker. choose marks the picked category and is
 * false until set.
 */
public class PrizeCategoryMsg {

    /**
     * Primitive, so a new instance starts unselected. The selection is stored on this object, so
     * any list holding the same instance sees the same flag.
     */
    private boolean choose;
    private String created;
    private String deleted;
    private String id;
    private String image_url;
    private String is_del;
    private String name;
    private String updated;

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
