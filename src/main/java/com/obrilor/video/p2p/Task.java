package com.obrilor.video.p2p;

import java.util.Locale;

/**
 * One play handed to the kernel. Its hash id is P2PUtils.getHashId of the original play URL; the
 * kernel's answer reaches the listener through notifySuccess or notifyFail.
 */
public class Task {
	private static final String TAG = "Task";

	public enum TaskType {
		TASK_M3U8,
		TASK_MP4
	}

	private String mPrivateFspUrl;
	private String mBestvUrl;
	private String mName;
	private String mHashid;
	private TaskType mTaskType;
	private LoadP2PDataListener mListener;

	public Task(String privateFspUrl, String bestvUrl, String name, LoadP2PDataListener listener) {
		mPrivateFspUrl = privateFspUrl;
		mBestvUrl = bestvUrl;
		mName = name;
		mListener = listener;
		mHashid = P2PUtils.getHashId(bestvUrl);
		mTaskType = bestvUrl.toLowerCase(Locale.US).contains(".m3u8") ? TaskType.TASK_M3U8 : TaskType.TASK_MP4;
	}

	public String getHashid() {
		return mHashid;
	}

	public TaskType getTaskType() {
		return mTaskType;
	}

	public String getPrivateFspUrl() {
		return mPrivateFspUrl;
	}

	public void notifySuccess(String localPlayUrl) {
		LogUtil.i(TAG, "notifySuccess " + mName + " " + localPlayUrl);
		mListener.LoadP2PDataSuccess(mPrivateFspUrl, mHashid, localPlayUrl);
	}

	/** The original URL goes back with the failure, so the player can play it directly. */
	public void notifyFail(String reason) {
		LogUtil.i(TAG, "notifyFail " + mName + " " + reason);
		mListener.LoadP2PDataFail(reason, mBestvUrl);
	}
}
