/*
 * Small string helpers.
 */
package com.tencent.tmgp.yxyfk.utils;

public class LibSysUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 用第n个参数替换格式中的{n}，n从1开始
     */
    public static String FormatString(String format, Object... args) {
        // Placeholders start at {1}: format "{1}-{2}" with (a, b) gives a-b; placeholders with no
        // argument stay.
        for (int i = 0; i < args.length; i++) {
            format = format.replace("{" + (i + 1) + "}", String.valueOf(args[i]));
        }
        return format;
    }

    public static int stringToInt(String str) {
        try {
            // null or non-numeric input returns 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
