package com.dornero.tv.threadpool;

public class TaskThread extends Thread {
	
	private volatile boolean mIsWorking = false;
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
				// Flagged while the queue is held, so sendTask never sees a worker idle that holds
				// a task.
				mIsWorking = null != task;
			}
			if (null != task) {
				task.execute();
				mIsWorking = false;
			} else {
				// Checked under mLock, so a task sent after the check notifies after wait.
				synchronized (mPool.mLock) {
					if (mPool.mTaskQueue.isQueueEmpty() && !mTemporary) {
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
