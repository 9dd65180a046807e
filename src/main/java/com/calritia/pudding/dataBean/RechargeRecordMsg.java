/*
 * Holds one recharge entry as plain String fields plus a nested OnceCardMsg, with no logic. Each
 * amount and count is a String and stays null until set.
 */
package com.calritia.pudding.dataBean;

/**
 * One recharge of a member (balance or once card).
 */
public class RechargeRecordMsg {

    /**
     * Text, so a sum over several records needs each amount parsed first. Joined as Strings, "100"
     * and "50" give "10050", not 150.
     */
    private String amount;
    private String card_id;
    private String clerkName;
    private String created;
    private String give_number;
    private String member_id;
    /**
     * number and give_number are separate counts, and nothing here combines them. A total of
     * number "10" and give_number "2" is 12 only once the caller parses and adds them.
     */
    private String number;
    private OnceCardMsg onceCardMsg;
    private String payWay;
    /**
     * A plain String with no fixed set of values in this class, so it is compared with equals.
     */
    private String userType;

    public String getAmount() {
        return amount;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getClerkName() {
        return clerkName;
    }

    public String getCreated() {
        return created;
    }

    public String getGive_number() {
        return give_number;
    }

    public String getNumber() {
        return number;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setClerkName(String clerkName) {
        this.clerkName = clerkName;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setGive_number(String give_number) {
        this.give_number = give_number;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOnceCardMsg(OnceCardMsg onceCardMsg) {
        this.onceCardMsg = onceCardMsg;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
