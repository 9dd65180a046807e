package com.calritia.pudding.dataBean;

/**
 * One entry of the tool-bag module list. ok is a textual switch ("1" on), compared as a String.
 */
public class BagMsg {

    private String code;
    private String id;
    private String ok;
    private String url;

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOk() {
        return ok;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
