package com.obrilor.video.p2p;

import android.content.Context;

/**
 * Adds a play task: it is cached in FSP2P (which keeps two) and handed to the kernel, whose
 * ADD_TASK_RESP finds it there by hash id.
 */
public class TaskManager {
	private static final String TAG = "TaskManager";
	private Context mContext;

	public TaskManager(Context context, Task task) {
		mContext = context;
	}

	public void addMpTask(Task task) {
		LogUtil.i(TAG, "addMpTask hashid=" + task.getHashid());
		FSP2P fsp2p = FSP2P.getInstance(mContext);
		fsp2p.addCacheTask(task);
		fsp2p.postCmd(new CmdImpl.AddTaskCmd(task, FileUtil.createProxyRootDirectory(mContext)));
	}
}
