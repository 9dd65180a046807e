/*
 * Gathers the texts and item lists one receipt needs, set field by field; nothing is computed, so
 * totalPrice, discuont and actualPrice only agree if the caller makes them agree.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * The data of one receipt, kept in CustomApp.printMsg until it is printed.
 */
public class PrintMsg {

    /**
     * Prices are text, ready to print as they are; no formatting or rounding is done here.
     */
    private String actualPrice;
    private String discuont;
    private String mark;
    /**
     * Both lists are stored and returned by reference: adding to the list from getOnceCardMsgs or
     * getProductsMsgs changes this receipt, and each is null until set.
     */
    private ArrayList<OnceCardMsg> onceCardMsgs;
    /**
     * orderTime is a String, so its format is whatever the caller set.
     */
    private String orderTime;
    private String payWay;
    private ArrayList<ProductsMsg> productsMsgs;
    private String shopName;
    private String totalPrice;
    /**
     * tureName is accessed through getTureName and setTureName, spelled the same way.
     */
    private String tureName;

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getDiscuont() {
        return discuont;
    }

    public void setDiscuont(String discuont) {
        this.discuont = discuont;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public ArrayList<OnceCardMsg> getOnceCardMsgs() {
        return onceCardMsgs;
    }

    public void setOnceCardMsgs(ArrayList<OnceCardMsg> onceCardMsgs) {
        this.onceCardMsgs = onceCardMsgs;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public ArrayList<ProductsMsg> getProductsMsgs() {
        return productsMsgs;
    }

    public void setProductsMsgs(ArrayList<ProductsMsg> productsMsgs) {
        this.productsMsgs = productsMsgs;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTureName() {
        return tureName;
    }

    public void setTureName(String tureName) {
        this.tureName = tureName;
    }
}
