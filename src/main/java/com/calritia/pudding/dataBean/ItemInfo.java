/*
 * Pairs any payload object with an ImageView that serves as the floating drag image.
 */
package com.calritia.pudding.dataBean;

import android.widget.ImageView;

/**
 * 数据实体
 *
 */
public class ItemInfo {
	public Object obj;
	public ImageView dragImgView;//悬浮的View,绘图缓存用
}
