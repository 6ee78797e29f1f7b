package com.example.tongxinyuan.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/** Device facts sent to the server; each returns "" when the device will not tell. */
public class DeviceUtils {

    /**
     * Same value as getWidth, but as an int for layout arithmetic.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen width in pixels, as text. */
    public static String getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.valueOf(dm.widthPixels);
    }

    /** Screen height in pixels, as text. */
    public static String getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.valueOf(dm.heightPixels);
    }

    public static String getBrand() {
        // nonNull maps a null build field to "", which keeps every getter here returning non-null
        // text.
        return nonNull(Build.BRAND);
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getOsVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // tm is null where the device has no telephony service, and a null id from the service
            // also becomes "".
            return tm == null ? "" : nonNull(tm.getDeviceId());
        } catch (Exception e) {
            // 没有权限或新系统不再提供
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId gives null when the SIM id is unavailable; that and a missing
            // service both end as "".
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        try {
            // The manager is taken from the application context, so it is not tied to a
            // short-lived activity.
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // Without a connection info object the answer is ""; otherwise it is whatever address
            // the platform reports.
            return info == null ? "" : nonNull(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** The first non-loopback IPv4 address of this device, else "127.0.0.1". */
    public static String getIp(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them. With
            // both Wi-Fi and mobile data up, the result is whichever comes first. IPv6 and
            // loopback addresses are skipped.
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException from the enumeration, falls through to the
            // loopback fallback below.
            e.printStackTrace();
        }
        // Also reached when there are no interfaces, or when none of them has a non-loopback IPv4
        // address.
        return "127.0.0.1";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
