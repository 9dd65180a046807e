/*
 * Holds one picture's address, title, text, position, link and type with accessors and no logic.
 * The String fields stay null until set.
 */
package com.calritia.pudding.dataBean;

/**
 * One advert picture of the shop's WeChat mini program.
 */
public class WeChatImageMsg {

    private String content;
    private String desc;
    private String id;
    private String image_url;
    /**
     * Text, so sorting pictures by it as a String puts "10" before "2". Parse it to order pictures
     * by number.
     */
    private String position;
    private String title;
    /**
     * The only int field, so it defaults to 0 instead of null. A 0 cannot be told apart from a
     * value that was never set.
     */
    private int type;
    /**
     * url and image_url are independent fields, so setting one does not fill the other.
     */
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
