/*
 * Contract a screen implements to show progress, messages and an empty state.
 */
package com.calritia.pudding.base;

public interface BaseView{
    void showProgress();
    void showProgress(String msg);
    void disProgress();
    void showMsg(String msg);
    void showEmpty();
    void hideEmpty();

}
