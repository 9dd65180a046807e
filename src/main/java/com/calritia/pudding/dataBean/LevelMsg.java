/*
 * Keeps four Strings as set, with no checks; discounts are text and enable_plus is not turned into
 * a boolean, so callers parse or compare the text.
 */
package com.calritia.pudding.dataBean;

/**
 * A member's level (member card) as it comes with a member. All values are Strings, enable_plus
 * included.
 */
public class LevelMsg {

    private String discount;
    /**
     * discount_for_service is a second discount kept apart from discount; neither is applied here.
     */
    private String discount_for_service;
    private String enable_plus;
    private String name;

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount_for_service() {
        return discount_for_service;
    }

    public void setDiscount_for_service(String discount_for_service) {
        this.discount_for_service = discount_for_service;
    }

    public String getEnable_plus() {
        return enable_plus;
    }

    public void setEnable_plus(String enable_plus) {
        this.enable_plus = enable_plus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
