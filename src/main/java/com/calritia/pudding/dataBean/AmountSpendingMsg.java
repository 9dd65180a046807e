/*
 * Plain holder filled through its setters, with no checks or conversions: each field stays null
 * until set, and amounts stay text, so anything numeric has to be parsed by the caller.
 */
package com.calritia.pudding.dataBean;

/**
 * One recharge in the monthly recharge list: the day header fields (day, week, memberCount) and
 * the recharge itself. Amounts and counts are Strings as the server sends them.
 */
public class AmountSpendingMsg {

    private String amount;
    private String current_number;
    private String day;
    private String give_number;
    private String id;
    private String memberCount;
    /**
     * Stored by reference, so changes made to the MemberMsg after setMemberMsg show in this
     * record; it stays null when no member was set.
     */
    private MemberMsg memberMsg;
    private String number;
    private String pay_way;
    private String week;

    /**
     * Returns the text as set, decimals and all; no rounding or formatting happens here.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrent_number(String current_number) {
        this.current_number = current_number;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getGive_number() {
        return give_number;
    }

    public void setGive_number(String give_number) {
        this.give_number = give_number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public MemberMsg getMemberMsg() {
        return memberMsg;
    }

    public void setMemberMsg(MemberMsg memberMsg) {
        this.memberMsg = memberMsg;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * pay_way is returned as raw text; no mapping to a label is done here.
     */
    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
