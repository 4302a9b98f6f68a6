package com.obrilor.video.p2p;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Serves task figures (downloadSpeed, playRate, downloadProgress) from what the kernel's
 * TASK_INFO_RESP stored in P2PUtils.taskInfoMap, and says when to ask the kernel again.
 */
public class TaskInfoManager {
	private static final long UPDATE_INTERVAL_MS = 1000;
	private String mHash = null;
	private long mLastQuery = 0L;

	/** True for a new task, or when the last query for this task is older than a second. */
	public synchronized boolean needUpdate(String hash) {
		long now = SystemClock.elapsedRealtime();
		if (!TextUtils.equals(hash, mHash) || now - mLastQuery >= UPDATE_INTERVAL_MS) {
			mHash = hash;
			mLastQuery = now;
			return true;
		}
		return false;
	}

	/** The value last reported for key, or "" before the kernel has answered. */
	public String getTaskInfo(String hash, String key) {
		String value = P2PUtils.taskInfoMap.get(key);
		return value == null ? "" : value;
	}
}
