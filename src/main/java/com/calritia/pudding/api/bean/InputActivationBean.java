package com.calritia.pudding.api.bean;

/**
 * Answer of v2/activation/plus (Gson). No caller reads a member of it.
 */
public class InputActivationBean {
}
