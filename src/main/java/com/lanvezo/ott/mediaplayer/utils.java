package com.lanvezo.ott.mediaplayer;

import android.util.Log;

/**
 * Logger of the player library. Each level has its own switch; the app turns them off at start.
 */
public class utils {
	public static boolean mbLOGD = true;
	public static boolean mbLOGI = true;
	public static boolean mbLOGE = true;
	public static boolean mbLOGW = true;

	public static void LOGD(String tag, String msg) {
		if (mbLOGD) {
			Log.d(tag, msg);
		}
	}
}
