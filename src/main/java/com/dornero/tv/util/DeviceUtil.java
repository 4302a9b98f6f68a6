package com.dornero.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class DeviceUtil {

    /** Returned when no address can be read; callers treat it as "not known yet". */
    private static final String NO_MAC = "00:00:00:00";

    /**
     * "wifi", "ethernet", "mobile", the system's name for another type, or "none" when offline.
     */
    public static String checkNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return info.getTypeName();
        }
    }

    public static int getAppVersionCode(Context context) {
        return ApkUtils.getAppVersionCode(context);
    }

    /**
     * The Wi-Fi interface's address, or "00:00:00:00" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        String mac = null;
        if (context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            mac = info == null ? null : info.getMacAddress();
        }
        return TextUtils.isEmpty(mac) ? NO_MAC : mac;
    }
}
