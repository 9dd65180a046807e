/*
 * Gson fills the plan list; each plan carries an id, a description and a price, and an absent key
 * leaves the list null or a number at 0.
 */
package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/service/list with type 1 (Gson): the plus-version plans.
 */
public class GetVipBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String desc;
        /**
         * An int, so a fractional price in the JSON fails to parse rather than being rounded.
         */
        private int price;

        public int getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public int getPrice() {
            return price;
        }
    }
}
