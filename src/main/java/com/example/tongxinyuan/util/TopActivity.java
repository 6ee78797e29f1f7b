/*
 * Checks the front task's top activity by simple class name, returning false whenever the system
 * gives no answer.
 */
package com.example.tongxinyuan.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/** Tells whether a given activity is the one on top of the app's task. */
public class TopActivity {

    /** True when the top activity's simple class name equals simpleName. */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, String simpleName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || simpleName == null) {
            return false;
        }
        // getRunningTasks(1) asks for the frontmost task only; on newer Android versions it
        // reports only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (top == null) {
            return false;
        }
        String className = top.getClassName();
        // Compares only the part after the last dot, so same-named activities in different
        // packages are not told apart.
        String shortName = className.substring(className.lastIndexOf('.') + 1);
        return simpleName.equals(shortName);
    }
}
