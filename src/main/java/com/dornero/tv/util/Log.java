package com.dornero.tv.util;

import com.dornero.tv.BuildConfig;

/**
 * App log wrapper over android.util.Log. Debug and info output follow BuildConfig.OUTPUT_LOG;
 * errors are always written.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (BuildConfig.OUTPUT_LOG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.OUTPUT_LOG) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
