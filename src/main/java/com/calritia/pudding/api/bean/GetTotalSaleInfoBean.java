package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/order/sales/byMonth (Gson): the sales total of each month.
 */
public class GetTotalSaleInfoBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String date;
        private Double price;

        public String getDate() {
            return date;
        }

        public Double getPrice() {
            return price;
        }
    }
}
