/*
 * Base task for the pool: subclasses override execute, and a null pool falls back to the shared
 * TaskManager.
 */
package com.dornero.tv.threadpool;

public class TaskBase {
    protected long mTaskID = -1;
    protected TaskManager mPool = null;

    public TaskBase(TaskManager pool) {
        mTaskID = -1;
        if (null == pool) {
            mPool = TaskManager.getInstance();
        }
        else {
            mPool = pool;
        }
    }

    public TaskBase() {
        this(null);
    }

    protected void execute() {
    }

}
