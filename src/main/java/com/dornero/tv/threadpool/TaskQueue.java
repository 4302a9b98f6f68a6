package com.dornero.tv.threadpool;

import java.util.LinkedList;

/**
 * FIFO of pending tasks. Callers synchronise on the instance.
 */
public class TaskQueue {
    private LinkedList<TaskBase> mTasks;

    public TaskQueue() {
        mTasks = new LinkedList<TaskBase>();
    }

    public void offer(TaskBase task) {
        mTasks.offer(task);
    }

    /**
     * The oldest task, or null when the queue is empty.
     */
    public TaskBase poll() {
        return mTasks.poll();
    }

    public boolean isQueueEmpty() {
        return mTasks.isEmpty();
    }
}
