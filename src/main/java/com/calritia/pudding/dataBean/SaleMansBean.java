package com.calritia.pudding.dataBean;

/**
 * One sales man chosen for an order or a recharge, with his share of the performance in percent.
 */
public class SaleMansBean {

    private int performance;
    private int userId;

    public int getPerformance() {
        return performance;
    }

    public void setPerformance(int performance) {
        this.performance = performance;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
