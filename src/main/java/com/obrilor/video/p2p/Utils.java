package com.obrilor.video.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Utils {

	/** Network type for the kernel: 0 ethernet, 1 wifi, 2 other, -1 none. */
	public static int reportNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_ETHERNET:
			return 0;
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		default:
			return 2;
		}
	}

	/** "00:1a:2B:..." to "001A2B...": the MAC's hex digits only. */
	public static String toHexString(String mac) {
		if (mac == null) {
			return "";
		}
		return mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
	}

	/** "a.b.c.d" to the int a<<24 | b<<16 | c<<8 | d; 0 when it is not such an address. */
	public static int ipToInt(String ip) {
		String[] parts = ip.split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		int value = 0;
		try {
			for (String p : parts) {
				value = (value << 8) | (Integer.parseInt(p) & 0xff);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}
