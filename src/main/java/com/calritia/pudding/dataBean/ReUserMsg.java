package com.calritia.pudding.dataBean;

/**
 * Has no members, so instances carry no data.
 */
public class ReUserMsg {
}
