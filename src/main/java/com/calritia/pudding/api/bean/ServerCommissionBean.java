package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/Shop/Staff/commissions/products (Gson): the products one clerk sold, with their
 * commission. code 0 means success.
 */
public class ServerCommissionBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        /**
         * 1 for a service; callers skip the other rows.
         */
        private int is_server;
        private double commissions;
        private int order_number;

        public String getName() {
            return name;
        }

        public int getIs_server() {
            return is_server;
        }

        public double getCommissions() {
            return commissions;
        }

        public int getOrder_number() {
            return order_number;
        }
    }
}
