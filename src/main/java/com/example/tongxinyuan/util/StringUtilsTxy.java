/*
 * Blank checks and a mobile-number check for text taken from input fields.
 */
package com.example.tongxinyuan.util;

import java.util.regex.Pattern;

/** String checks. */
public class StringUtilsTxy {

    // 中国大陆手机号: 1 开头, 第二位 3-9, 共 11 位
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** True for null or blank text. */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isMobile(String str) {
        // Surrounding spaces are ignored, but a country prefix or separators inside the number
        // make it fail.
        return str != null && MOBILE.matcher(str.trim()).matches();
    }
}
