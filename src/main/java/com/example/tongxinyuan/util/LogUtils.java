/*
 * Forwards to android.util.Log; String.valueOf turns a null tag or message into the text "null"
 * instead of passing null on.
 */
package com.example.tongxinyuan.util;

import android.util.Log;

/** Thin wrapper over android.util.Log that accepts null messages. */
public class LogUtils {

    // true 时各页面改用测试服务器地址; 日志始终输出
    public static boolean DEBUG = false;

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }
}
