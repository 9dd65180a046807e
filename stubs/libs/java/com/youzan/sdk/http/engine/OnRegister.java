// Stand-in for the Youzan store SDK (com.youzan.sdk.http.engine.OnRegister).
package com.youzan.sdk.http.engine;

public interface OnRegister {
    void onSuccess();

    void onFailed(QueryError error);
}
