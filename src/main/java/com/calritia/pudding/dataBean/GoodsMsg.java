/*
 * Declares an empty class with no fields or methods.
 */
package com.calritia.pudding.dataBean;

public class GoodsMsg {//分店商品信息
}
