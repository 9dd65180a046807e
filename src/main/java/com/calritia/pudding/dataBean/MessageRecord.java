/*
 * Stores one message's fields as Strings through setters, without checks; only content, created,
 * day and phone can be read back.
 */
package com.calritia.pudding.dataBean;

/**
 * One sent SMS of the message record list. day is the header day ("yyyy-MM-dd"), created the send
 * time.
 */
public class MessageRecord {

    private String code;
    private String content;
    private String created;
    /**
     * day and created are both kept as sent; day is not derived from created here.
     */
    private String day;
    private String id;
    /**
     * phone is kept as text, so leading zeros and a plus sign survive.
     */
    private String phone;
    private String reason;
    private String shop_id;
    private String sms_config_id;
    /**
     * status and reason are plain text; no codes are mapped here.
     */
    private String status;

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setSms_config_id(String sms_config_id) {
        this.sms_config_id = sms_config_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
