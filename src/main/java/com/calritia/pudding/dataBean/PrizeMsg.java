package com.calritia.pudding.dataBean;

/**
 * One prize of a scratch card. A prize made with a null totalNumber is the trailing "add" slot of
 * the prize list.
 */
public class PrizeMsg {

    private String id;
    private String imageUrl;
    private String prizeName;
    private String totalNumber;

    public PrizeMsg() {
    }

    public PrizeMsg(String totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(String totalNumber) {
        this.totalNumber = totalNumber;
    }
}
