package com.calritia.pudding.api.bean;

/**
 * Answer of v2/shop_plus/build/order (Gson). No caller reads a member of it.
 */
public class AliPayBean {
}
