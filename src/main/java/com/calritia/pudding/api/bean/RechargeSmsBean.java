package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/service/list with type 2 (Gson): the SMS plans.
 */
public class RechargeSmsBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        public int getId() {
            return id;
        }
    }
}
