/*
 * Holds one member row: contact fields, money and point totals as Strings, a nested LevelMsg and a
 * list of PetsMsg. It has no logic. Fields are null until set, and getPets returns the stored
 * list, not a copy.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * One member of the member list, with its level and pets.
 */
public class VipBean {

    private String addr;
    /**
     * Text, so it must be parsed before it is shown or compared as money. A null balance means
     * unset, not zero.
     */
    private String balance;
    private String integral;
    private String is_del;
    /**
     * Null when no level was set, so calls through getLevel() need a null check.
     */
    private LevelMsg level;
    private String member_id;
    private String name;
    /**
     * A single name String kept beside the pets list. The two are set separately, and nothing here
     * keeps them in step.
     */
    private String pet_name;
    private ArrayList<PetsMsg> pets;
    private String phone;
    /**
     * A String compared as text. Nothing here restricts its values.
     */
    private String sex;
    private String spending;
    private String updated;

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public LevelMsg getLevel() {
        return level;
    }

    public void setLevel(LevelMsg level) {
        this.level = level;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPet_name(String pet_name) {
        this.pet_name = pet_name;
    }

    public ArrayList<PetsMsg> getPets() {
        return pets;
    }

    public void setPets(ArrayList<PetsMsg> pets) {
        this.pets = pets;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSpending(String spending) {
        this.spending = spending;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
