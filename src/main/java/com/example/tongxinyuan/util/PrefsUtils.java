/*
 * Wraps one private SharedPreferences file that holds strings and longs. Each reader tolerates a
 * key holding the other type: readPrefs turns a number into text, and readPrefs_long parses a
 * string.
 */
package com.example.tongxinyuan.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes the app's settings in one SharedPreferences file. */
public class PrefsUtils {

    // 所有设置都存放在这个文件里
    public static final String PREFS_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when the key is absent. */
    public static String readPrefs(Context context, String key) {
        SharedPreferences sp = prefs(context);
        try {
            return sp.getString(key, "");
        } catch (ClassCastException e) {
            // 该键存的是数字(如 writePrefs 的 long 版本)
            return String.valueOf(sp.getAll().get(key));
        }
    }

    public static void writePrefs(Context context, String key, String value) {
        // commit writes synchronously, blocking the calling thread until the file is saved; its
        // success flag is discarded.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void writePrefs(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /** The stored number, or 0 when the key is absent. */
    public static long readPrefs_long(Context context, String key) {
        SharedPreferences sp = prefs(context);
        try {
            return sp.getLong(key, 0L);
        } catch (ClassCastException e) {
            try {
                // A string value such as " 15 " reads as 15. Text that is not a number, or a key
                // holding another type, gives 0.
                return Long.parseLong(sp.getString(key, "0").trim());
            } catch (Exception e1) {
                return 0L;
            }
        }
    }
}
