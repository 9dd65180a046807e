package com.calritia.pudding.utils;

import java.util.Locale;

/**
 * 数字格式化简单工具
 */

public class NumberUtils {

    //保留小数位后一位格式化
    public static String saveOne(double source){
        // Always a decimal point, whatever the device locale, since callers parse the text back.
        // Rounding is half up, so 2.25 gives "2.3".
        return  String.format(Locale.US, "%.1f",source);
    }

    //保留小数位后一位格式化
    public static String leaveOne(String source){
        double d =  Double.parseDouble(source);
        return  String.format(Locale.US, "%.1f",d);
    }

    //保留小数位后两位格式化
    public static String saveTwo(double source){
        return  String.format(Locale.US, "%.2f",source);
    }
}
