package com.dornero.tv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dornero.tv.BuildConfig;

public class ApkUtils {

    private static final String TAG = "ApkUtils";

    /**
     * The store/channel this build was made for (the build flavour).
     */
    public static String getInstallChannel() {
        return BuildConfig.FLAVOR;
    }

    /**
     * Manifest versionName, or "" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Manifest versionCode, or 0 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo " + e.getMessage());
            return null;
        }
    }
}
