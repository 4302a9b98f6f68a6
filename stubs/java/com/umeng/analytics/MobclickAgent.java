/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK is not available to this build).
 * Only the static members the app calls. Nothing is sent anywhere: each call is logged through
 * android.util.Log and kept in an in-memory list that can be read back.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent(stand-in)";
    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        sCalls.add(call);
        Log.d(TAG, call);
    }

    /** Every call recorded so far, oldest first, e.g. "onEvent appstart {origin=...}". */
    public static List<String> getRecordedCalls() {
        synchronized (sCalls) {
            return new ArrayList<String>(sCalls);
        }
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        record("setCatchUncaughtExceptions " + enabled);
    }

    public static void reportError(Context context, Throwable error) {
        record("reportError " + error);
    }

    public static void onResume(Context context) {
        record("onResume " + (context == null ? null : context.getClass().getName()));
    }

    public static void onPause(Context context) {
        record("onPause " + (context == null ? null : context.getClass().getName()));
    }

    public static void onKillProcess(Context context) {
        record("onKillProcess");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("onEvent " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("onEventValue " + eventId + " " + map + " " + value);
    }
}
