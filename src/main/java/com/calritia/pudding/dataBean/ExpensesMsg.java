/*
 * Holds one record as Strings set by its setters, without checks; both sums stay text, so summing
 * or comparing needs parsing by the caller.
 */
package com.calritia.pudding.dataBean;

/**
 * One spending record. headAmount is the day total shown in the day header; amount is this
 * record's own sum.
 */
public class ExpensesMsg {

    /**
     * action_time and day are separate texts; nothing here derives one from the other.
     */
    private String action_time;
    private String amount;
    private String day;
    /**
     * Read and written by getheadAmount and setheadAmount, with a lowercase h after get and set.
     */
    private String headAmount;
    private String mark;
    private String spending_id;
    private String type;
    /**
     * week is stored as given, not computed from day.
     */
    private String week;

    public String getAction_time() {
        return action_time;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getheadAmount() {
        return headAmount;
    }

    public void setheadAmount(String headAmount) {
        this.headAmount = headAmount;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getSpending_id() {
        return spending_id;
    }

    public void setSpending_id(String spending_id) {
        this.spending_id = spending_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
