/*
 * Prints dash-prefixed debug lines, optionally with a class simple name or a class and method
 * name, only while FinalConstant.islog is true, which as a compile-time false keeps every overload
 * silent.
 */
package com.calritia.pudding.utils;

public class TestUtils {
    public TestUtils() {

    }

    public static void sys(String log) {//打印输出，调试使用，正式环境不需要输出或者不需要开发者文字说明
        if (FinalConstant.islog == true) {
            System.out.println("-------------------" + log);
        }
    }

    public static void sys(Class classLocall, String log) {//打印输出，调试使用，正式环境不需要输出或者不需要开发者文字说明
        if (FinalConstant.islog == true) {
            System.out.println("-------------------" + classLocall.getSimpleName() + "-------------------" + log);
        }
    }

    public static void sys(String className, String methodName, String log) {//打印输出，调试使用，正式环境不需要输出或者不需要开发者文字说明
        if (FinalConstant.islog == true) {
            System.out.println("-------------------" + className + "-------------------" + methodName + "-------------------" + log);
        }
    }
}
