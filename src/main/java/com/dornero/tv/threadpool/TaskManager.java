/*
 * A shared thread pool. sendTask adds the task to the queue under the queue lock and then looks
 * for an idle worker. If every worker is busy, it adds a pooled thread while fewer than 20 exist.
 * When the pool is full and immediatly is true, it starts a temporary thread that is not kept in
 * the list. Last, notifyAll on mLock wakes waiting workers to poll the queue.
 */
package com.dornero.tv.threadpool;

import java.util.LinkedList;
import java.util.List;

public class TaskManager {

    private List<TaskThread> mThreadList;
    protected TaskQueue mTaskQueue;

    /**
     * Monitor that idle TaskThreads wait on; sendTask notifies it after each enqueue.
     */
    protected Object mLock = null;

    public final static int DEFAULT_THREAD_POOL_SIZE = 20;

    private static TaskManager sInstance = new TaskManager();

    private TaskManager() {
        synchronized (TaskManager.class) {
            mThreadList = new LinkedList<TaskThread>();
            mTaskQueue = new TaskQueue();
            mLock = new Object();
        }
    }

    public static TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    public void sendTask(TaskBase task) {
        sendTask(task, false);
    }

    public void sendTask(TaskBase task, boolean immediatly) {
        synchronized (mTaskQueue) {
            if (null != mTaskQueue) {
                mTaskQueue.offer(task);
            }
        }

        boolean allThreadBusy = true;
        synchronized (mThreadList) {
            for (TaskThread taskThread : mThreadList) {
                if (!taskThread.isWorking()) {
                    allThreadBusy = false;
                    break;
                }
            }

            // The size is read and grown under the same lock, so the pool keeps its limit.
            if (allThreadBusy && (mThreadList.size() >= DEFAULT_THREAD_POOL_SIZE) && immediatly) {
                // The temporary thread is not added to mThreadList, so it does not count toward
                // the 20, and it leaves its loop once the queue is empty.
                TaskThread taskThread = new TaskThread(this);
                taskThread.setTemporary(true);
                taskThread.start();
            } else if (allThreadBusy && (mThreadList.size() < DEFAULT_THREAD_POOL_SIZE)) {
                TaskThread taskThread = new TaskThread(this);
                synchronized (mThreadList) {
                    mThreadList.add(taskThread);
                }
                taskThread.start();
            }
        }

        // notifyAll rather than notify, so every waiting worker rechecks the queue; workers that
        // find it empty wait again.
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

}
