package com.calritia.pudding.api.bean;

/**
 * Answer of v2/statistics/sum/cash (Gson): the shop's cash totals in a time range. code 0 means
 * success.
 */
public class ShopInfoBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private float cash_order;
        private float card_cash_load;
        private float cash_load;

        public float getCash_order() {
            return cash_order;
        }

        public float getCard_cash_load() {
            return card_cash_load;
        }

        public float getCash_load() {
            return cash_load;
        }
    }
}
