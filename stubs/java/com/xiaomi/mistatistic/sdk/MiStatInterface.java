/*
 * Stand-in for the Xiaomi statistics SDK's MiStatInterface (the SDK is not available to this
 * build; the app keeps it switched off). Only the static members the app calls. Nothing is sent
 * anywhere: each call is logged through android.util.Log and kept in an in-memory list.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiStatInterface {

    private static final String TAG = "MiStatInterface(stand-in)";
    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        sCalls.add(call);
        Log.d(TAG, call);
    }

    /** Every call recorded so far, oldest first. */
    public static List<String> getRecordedCalls() {
        synchronized (sCalls) {
            return new ArrayList<String>(sCalls);
        }
    }

    public static void initialize(Context context, String appId, String appKey, String channel) {
        record("initialize " + appId + " " + channel);
    }

    public static void setUploadPolicy(int policy, long interval) {
        record("setUploadPolicy " + policy + " " + interval);
    }

    public static void enableLog() {
        record("enableLog");
    }

    public static void recordPageStart(Context context, String pageName) {
        record("recordPageStart " + pageName);
    }

    public static void recordPageEnd() {
        record("recordPageEnd");
    }
}
