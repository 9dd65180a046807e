package com.calritia.pudding.dataBean;

/**
 * One home-page grid item: its label and its drawable id.
 */
public class HomeData {

    private String name;
    private int picture;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = picture;
    }
}
