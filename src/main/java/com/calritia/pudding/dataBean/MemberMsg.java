/*
 * Holds a member's contact fields and pet data as set, with no checks; only name, member_id, phone
 * and sex have getters.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * A member (customer) as it comes with an order, a task or a report row.
 */
public class MemberMsg {

    private String addr;
    private String member_id;
    private String name;
    /**
     * A single PetsMsg and a list of them are kept side by side; setting one does not change the
     * other.
     */
    private PetsMsg petsMsg;
    /**
     * The list is stored by reference, so later changes to it by the caller show here.
     */
    private ArrayList<PetsMsg> petsMsgList;
    private String phone;
    private String sex;

    public void setAddr(String addr) {
        this.addr = addr;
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

    public void setPetsMsg(PetsMsg petsMsg) {
        this.petsMsg = petsMsg;
    }

    public void setPetsMsgList(ArrayList<PetsMsg> petsMsgList) {
        this.petsMsgList = petsMsgList;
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
}
