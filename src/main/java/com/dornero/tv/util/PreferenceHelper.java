/*
 * Each call looks up the named preferences file and reads or writes one key; the put methods save
 * with commit, which writes to disk before returning, so they block the calling thread while it
 * does.
 */
package com.dornero.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static get/put over the named SharedPreferences file (MODE_PRIVATE).
 */
public class PreferenceHelper {

    private static SharedPreferences getPrefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String file, String key, String value) {
        getPrefs(context, file).edit().putString(key, value).commit();
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String getString(Context context, String file, String key) {
        return getPrefs(context, file).getString(key, null);
    }

    public static void putInt(Context context, String file, String key, int value) {
        getPrefs(context, file).edit().putInt(key, value).commit();
    }

    /**
     * defValue is returned when the key is absent; a key stored under another type makes getInt
     * throw ClassCastException.
     */
    public static int getInt(Context context, String file, String key, int defValue) {
        return getPrefs(context, file).getInt(key, defValue);
    }

    public static void putBool(Context context, String file, String key, boolean value) {
        getPrefs(context, file).edit().putBoolean(key, value).commit();
    }

    /**
     * As with getInt, defValue covers a missing key only.
     */
    public static boolean getBool(Context context, String file, String key, boolean defValue) {
        return getPrefs(context, file).getBoolean(key, defValue);
    }
}
