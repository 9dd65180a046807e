package com.calritia.pudding.api.bean;

/**
 * Answer of v2/activation/plus/info (Gson). Callers only test data for null: non-null means the
 * shop runs the plus version.
 */
public class GetIsVipBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
    }
}
