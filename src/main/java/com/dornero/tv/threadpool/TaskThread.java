package com.dornero.tv.threadpool;

public class TaskThread extends Thread {
	
	private boolean mIsWorking = false;
	private boolean mTemporary = false;
	private TaskManager mPool = null;

	public TaskThread(TaskManager pool) {
		mIsWorking = false;
		mTemporary = false;
		mPool = pool;
	}

	public void setTemporary(boolean temp) {
		mTemporary = temp;
	}

	public boolean isWorking() {
		return mIsWorking;
	}

	public void run() {
		while (true) {
			TaskBase task;
			synchronized (mPool.mTaskQueue) {
				task = mPool.mTaskQueue.poll();
			}
			if (null != task) {
				mIsWorking = true;
				task.execute();
				mIsWorking = false;
			} else {
				if (mPool.mTaskQueue.isQueueEmpty() && !mTemporary) {
					synchronized (mPool.mLock) {
						try {
							mPool.mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (mTemporary && mPool.mTaskQueue.isQueueEmpty()) {
				break;
			}
		}
	}
}
