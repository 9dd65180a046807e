package com.calritia.pudding.dataBean;

/**
 * One switch of the shop's WeChat mini program. is_open is 1 when the function is on.
 */
public class WeChatFunction {

    private String function;
    private String id;
    private int is_open;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }
}
