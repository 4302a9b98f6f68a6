package com.dornero.tv.framework;

import java.util.LinkedList;

/**
 * 简单的线程执行队列，任务按投递顺序在本线程中依次执行。
 */
public class AppTaskThread extends Thread {
    private static AppTaskThread sInstance = null;
    public boolean mCanRun = true;

    private AppTaskThread() {
        super();
        mTaskList = new LinkedList<Runnable>();
        mLock = new Object();
    }

    private LinkedList<Runnable> mTaskList = null;
    private Object mLock = null;

    public static AppTaskThread getInstance() {
        // A worker ended by a task's exception is replaced, so later tasks still run.
        if (sInstance == null || !sInstance.isAlive()) {
            sInstance = new AppTaskThread();
            sInstance.start();
        }
        return sInstance;
    }

    /**
     * 给线程下发任务，并唤醒等待中的线程
     */
    public void postTask(Runnable task) {
        synchronized (mTaskList) {
            mTaskList.add(task);
        }
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (mCanRun) {
            Runnable task = null;
            synchronized (mTaskList) {
                if (mTaskList.size() > 0) {
                    task = mTaskList.remove(0);
                }
            }
            if (task != null) {
                task.run();
            } else {
                try {
                    synchronized (mLock) {
                        // Checked again under mLock: a task posted since the check above has
                        // either been seen here or will notify after wait.
                        boolean empty;
                        synchronized (mTaskList) {
                            empty = mTaskList.isEmpty();
                        }
                        if (empty) {
                            mLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
