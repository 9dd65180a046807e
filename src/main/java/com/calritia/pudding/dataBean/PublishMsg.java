/*
 * Groups the data of one scratch-card activity: its schedule, play and hit counts, shop contact
 * fields, the nested scratch card and the prize list. It has no behaviour. Each count and chance
 * is a String that callers parse, and fields stay null until set. The prize list is stored and
 * returned as the same ArrayList, so a screen that edits the returned list edits this activity.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * A scratch-card activity of the shop: its times, shop details, the scratch card it uses and its
 * prizes. Times are Strings of seconds.
 */
public class PublishMsg {

    /**
     * A second end and start pair beside overTime and startTime. The pairs are separate fields, so
     * setting one pair leaves the other null. Being seconds, a value such as "3600" must be
     * multiplied by 1000 before it is used as milliseconds by java.util.Date.
     */
    private String cashOverTime;
    private String cashStartTime;
    private String create_user_id;
    private String created;
    private String has_prize;
    /**
     * Kept beside probability as a separate String. Nothing in this class links the two, so
     * writing one does not update the other.
     */
    private String hit_chance;
    /**
     * hit_prize_number, play_number_real and playNumber are independent Strings. No count here is
     * derived from another, so any difference between them is worked out by the caller after
     * parsing.
     */
    private String hit_prize_number;
    private String is_del;
    private String mark;
    private String overTime;
    private String play_number_real;
    private String playNumber;
    /**
     * If this list holds the add slot described for PrizeMsg, that entry is the one whose
     * getTotalNumber() is null. Counting real prizes therefore means skipping it.
     */
    private ArrayList<PrizeMsg> prizeMsgList;
    private String probability;
    private String scratch_card_id;
    /**
     * Held next to scratch_card_id. The two are set separately, so the id and the nested object
     * only agree if both setters get matching data.
     */
    private ScratchCardMsg scratchCardMsg;
    private String shop_id;
    private String shop_scratch_card_id;
    private String shopAddress;
    private String shopName;
    private String shopPhone;
    private String startTime;
    /**
     * Stored as text, so a status has to be tested with equals, not ==.
     */
    private String status;
    private String update_user_id;
    private String updated;
    private String url;
    private String weixin;

    public String getCashOverTime() {
        return cashOverTime;
    }

    public void setCashOverTime(String cashOverTime) {
        this.cashOverTime = cashOverTime;
    }

    public String getCashStartTime() {
        return cashStartTime;
    }

    public void setCashStartTime(String cashStartTime) {
        this.cashStartTime = cashStartTime;
    }

    public void setCreate_user_id(String create_user_id) {
        this.create_user_id = create_user_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setHas_prize(String has_prize) {
        this.has_prize = has_prize;
    }

    public void setHit_chance(String hit_chance) {
        this.hit_chance = hit_chance;
    }

    public String getHit_prize_number() {
        return hit_prize_number;
    }

    public void setHit_prize_number(String hit_prize_number) {
        this.hit_prize_number = hit_prize_number;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public String getPlay_number_real() {
        return play_number_real;
    }

    public void setPlay_number_real(String play_number_real) {
        this.play_number_real = play_number_real;
    }

    public String getPlayNumber() {
        return playNumber;
    }

    public void setPlayNumber(String playNumber) {
        this.playNumber = playNumber;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public ArrayList<PrizeMsg> getPrizeMsgList() {
        return prizeMsgList;
    }

    public void setPrizeMsgList(ArrayList<PrizeMsg> prizeMsgList) {
        this.prizeMsgList = prizeMsgList;
    }

    public String getProbability() {
        return probability;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    public void setScratch_card_id(String scratch_card_id) {
        this.scratch_card_id = scratch_card_id;
    }

    public ScratchCardMsg getScratchCardMsg() {
        return scratchCardMsg;
    }

    public void setScratchCardMsg(ScratchCardMsg scratchCardMsg) {
        this.scratchCardMsg = scratchCardMsg;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_scratch_card_id() {
        return shop_scratch_card_id;
    }

    public void setShop_scratch_card_id(String shop_scratch_card_id) {
        this.shop_scratch_card_id = shop_scratch_card_id;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdate_user_id(String update_user_id) {
        this.update_user_id = update_user_id;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
