package com.obrilor.video.p2p;

import android.util.Log;

/**
 * Logger of the P2P proxy; DEBUG switches it off. It depends on nothing else of the package,
 * because FSP2P's static initializer uses it.
 */
public class LogUtil {
	public static boolean DEBUG = true;
	private static final String TAG = "MediaProxy";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
