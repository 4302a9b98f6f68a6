/*
 * Plain holder that pairs a posted reminder Runnable with its order and commodity code, so pending
 * tasks can be matched and unposted.
 */
package com.dornero.tv.video.order;

public class VideoOrderTask {
	public long mTime;
	public Runnable mTask;
	public String mCommodityCode;
	public VideoOrderInfo mInfo;

	public VideoOrderTask() {
		this(0, null, null);
	}

	public VideoOrderTask(long time, Runnable task, String productID) {
		super();
		mTime = time;
		mTask = task;
		mCommodityCode = productID;
	}
}
