/*
 * Gson fills these fields from the reply by field name, so with its default naming a JSON key must
 * match the field exactly; an absent key leaves the list null and a number at 0.
 */
package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/marketing/list (Gson): the commission rows of one clerk. code 0 means success.
 */
public class CommissionDataBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * One commission row: a description plus an amount and a percentage, both parsed as
         * doubles.
         */
        private String second_desc;
        private double amount;
        private double percentage;

        public String getSecond_desc() {
            return second_desc;
        }

        public double getAmount() {
            return amount;
        }

        public double getPercentage() {
            return percentage;
        }
    }
}
