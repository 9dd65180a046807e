package com.calritia.pudding.api.bean;

/**
 * Answer of v2/shop_plus/build/order (Gson). alipay.PayActivity reads code and message, and data:
 * the signed order string handed to the Alipay PayTask.
 */
public class AliPayBean {

    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
