/*
 * Holds a clerk's fields as set, all Strings except carryOut, plus the one picker method; nothing
 * is validated or converted, and every String is null until its setter runs.
 */
package com.calritia.pudding.dataBean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One clerk (staff user) of the shop. The pickers show the true name. carryOut marks a clerk
 * chosen to carry out a task and is false until set.
 */
public class ClerkMsg implements IPickerViewData {

    private boolean carryOut;
    private String created;
    private String phone;
    /**
     * powers is a single String; this class does not split or parse it.
     */
    private String powers;
    private String sex;
    private String truename;
    private String type;
    private String user_id;

    public boolean isCarryOut() {
        return carryOut;
    }

    public void setCarryOut(boolean carryOut) {
        this.carryOut = carryOut;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPowers() {
        return powers;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * user_id is the id text as set; nothing here checks that it is numeric.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String getPickerViewText() {
        // Returns null when truename was never set, and the picker gets that value as it is.
        return truename;
    }
}
