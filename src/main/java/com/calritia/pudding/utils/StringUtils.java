package com.calritia.pudding.utils;

import java.util.regex.Pattern;

/**
 * Checks on user-typed text.
 */
public class StringUtils {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    private static final Pattern NUMERIC = Pattern.compile("\\d+");
    // Mainland mobile numbers: 11 digits starting with 13x-19x.
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /**
     * @return true for null or empty text (CustomDialog passes a CharSequence)
     */
    public static boolean strIsNull(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true if the text is a plain decimal number such as "12", "12.5" or ".5"
     */
    public static boolean isStringIsDouble(String str) {
        return str != null && DOUBLE.matcher(str).matches();
    }

    /**
     * @return true if the text is one or more digits and nothing else
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * @return true for an 11-digit mainland mobile number
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }
}
