/*
 * Answers whether the device is online and whether a user counts as logged in; the second check
 * combines the stored account fields from PrefsUtils with checkNet.
 */
package com.example.tongxinyuan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state and the stored login state. */
public class NetworkUtils {

    /** True when there is a connected active network. */
    @SuppressWarnings("deprecation")
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Logged in when the stored account and password are non-empty, the network is up and
     * LOGOUT is exactly "false".
     */
    public static boolean getLoginStatus(Context context) {// 获取用户登录状态
        String accounts = PrefsUtils.readPrefs(context, "mAccounts");
        String password = PrefsUtils.readPrefs(context, "password");
        if (!StringUtilsTxy.isNull(accounts) && !StringUtilsTxy.isNull(password)
                && checkNet(context)) {
            // An absent LOGOUT key reads as "", so a user counts as logged in only once it has
            // been written as "false". Being offline also reports logged out.
            return "false".equals(PrefsUtils.readPrefs(context, "LOGOUT"));
        }
        return false;
    }
}
