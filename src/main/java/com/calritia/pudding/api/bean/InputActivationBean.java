package com.calritia.pudding.api.bean;

/**
 * Answer of v2/activation/plus (Gson): the code and the message PutActivationCodePopupWindow shows.
 */
public class InputActivationBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
