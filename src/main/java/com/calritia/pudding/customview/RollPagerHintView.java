/*
 * Indicator views implement this: initView takes page count and index, setCurrent a new index.
 */
package com.calritia.pudding.customview;

/**
 * 指示器自定义view接口
 */
public interface RollPagerHintView {
    public void initView(int count, int index);

    public void setCurrent(int index);
}
