/*
 * Stand-in for the logging helper that the app maker's own Smack build added
 * (org.jivesoftware.smack.util.LogUtils); Smack 3.2.1 on Maven Central has none.
 */
package org.jivesoftware.smack.util;

import android.util.Log;

public class LogUtils {
    public static boolean DEBUG = true;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
