// Stand-in for the Youzan store SDK (com.youzan.sdk.YouzanUser).
package com.youzan.sdk;

public class YouzanUser {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
