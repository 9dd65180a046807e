/*
 * Holds one shop's identity and contact details as String fields with accessors and no logic.
 * Values stay null until set.
 */
package com.calritia.pudding.dataBean;

/**
 * One shop of the logged-in user.
 */
public class ShopsMsg {

    private String address;
    private String created;
    /**
     * A single String, not a list, so any check of one power has to parse it. Nothing here defines
     * its format.
     */
    private String powers;
    private String shop_phone;
    /**
     * camelCase fields sit beside snake_case ones, and each accessor follows its field's spelling,
     * so getShopId and getShop_phone are both correct names.
     */
    private String shopId;
    private String shopName;
    /**
     * Kept as text, so compare it with equals against the expected value.
     */
    private String type;
    private String user_id;
    private String weiXin;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPowers() {
        return powers;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public void setShop_phone(String shop_phone) {
        this.shop_phone = shop_phone;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getWeiXin() {
        return weiXin;
    }

    public void setWeiXin(String weiXin) {
        this.weiXin = weiXin;
    }
}
