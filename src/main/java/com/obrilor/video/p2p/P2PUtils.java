package com.obrilor.video.p2p;

import android.net.Uri;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared between the kernel bridge, its callbacks and the service, and the task URL and hash
 * rules.
 */
public class P2PUtils {
	private static final String TAG = "P2PUtils";

	private static volatile boolean sLoadLibStatus = false;
	private static volatile boolean sEnumTaskBacked = false;

	/** Figures of the last TASK_INFO_RESP, by key. */
	public static Map<String, String> taskInfoMap = new ConcurrentHashMap<String, String>();
	/** Figures of the last NOTIFY_ERROR_RESP, by key. */
	public static Map<String, String> errorInfoMap = new ConcurrentHashMap<String, String>();

	public static void setLoadLibStatus(boolean status) {
		sLoadLibStatus = status;
	}

	public static boolean getLoadLibStatus() {
		return sLoadLibStatus;
	}

	/** P2P works only with the kernel library loaded and set up. */
	public static boolean isCanUseP2P() {
		return sLoadLibStatus;
	}

	public static void setEnumTaskBacked(boolean backed) {
		sEnumTaskBacked = backed;
	}

	public static boolean isEnumTaskBacked() {
		return sEnumTaskBacked;
	}

	/**
	 * The task URL given to the kernel: fsp://live or fsp://vod, with the CDN token the source
	 * wants and the source URL, e.g. fsp://live?CDNToken=t1&amp;url=http%3A%2F%2Fhost%2Fa.m3u8.
	 */
	public static String getPrivateFspUrl(String url, boolean isLive, Bundle extra) {
		return "fsp://" + (isLive ? "live" : "vod") + "?CDNToken=" + Uri.encode(getToken(extra))
				+ "&url=" + Uri.encode(url);
	}

	/** Upper-case hex MD5 of the play URL: the task's id in the kernel. */
	public static String getHashId(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(TAG, "getHashId failed: " + e);
			return null;
		}
	}

	/** The "CDNToken" header among the play's headers, or "". */
	public static String getToken(Bundle extra) {
		if (extra == null) {
			return "";
		}
		String token = extra.getString("CDNToken");
		return token == null ? "" : token;
	}
}
