/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.calritia.pudding;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.calritia.pudding.permission.JPUSH_MESSAGE";
    }
}
