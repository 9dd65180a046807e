/*
 * Three Strings set and read back as they are; use_integral is text, so the caller must parse it
 * for any arithmetic.
 */
package com.calritia.pudding.dataBean;

/**
 * One change of a member's points.
 */
public class PointMsg {

    private String created;
    private String mark;
    private String use_integral;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getUse_integral() {
        return use_integral;
    }

    public void setUse_integral(String use_integral) {
        this.use_integral = use_integral;
    }
}
