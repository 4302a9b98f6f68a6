/*
 * Process-wide singleton that runs callers' runnables on a cached pool, or after a delay on a
 * scheduled pool. A separate bounded ThreadPoolExecutor sends tasks it cannot accept into
 * taskQueue through handler. A fixed-rate scheduler job, accessBufferThread, then hands buffered
 * tasks back to that pool. Every pool and that job are created when getInstance() builds the
 * single instance.
 */
package com.milavia.task;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class P2PThreadManager {
    /**
     * Overflow buffer with no size limit: handler adds to it and accessBufferThread removes from
     * it.
     */
    private Queue<Runnable> taskQueue = new LinkedList<Runnable>();

    // Rejected tasks are buffered and fed back to the pool by accessBufferThread
    final RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            taskQueue.offer(r);
        }
    };

    final Runnable accessBufferThread = new Runnable() {
        @Override
        public void run() {
            // At most one task leaves per tick, so 50 buffered tasks need at least 50 ticks, about
            // 500 ms, to drain.
            if (hasMoreAcquire()) {
                threadPoolExecutor.execute(taskQueue.poll());
            }
        }
    };

    private static volatile P2PThreadManager p2PThreadManager = null;

    ExecutorService singleThreadPool = Executors.newSingleThreadExecutor(); // 单一线程

    final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3); // 指定并发线程数

    ExecutorService cachedThreadPool = Executors.newCachedThreadPool(); // 动态变化线程数

    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3); // 指定并发线程数,可以指定多久后执行什么任务

    /**
     * First run is immediate, then every 10 ms; TASK_QOS_PERIOD is a compile-time constant, so
     * using it above its declaration still gives 10.
     */
    final ScheduledFuture<?> taskHandler = scheduler.scheduleAtFixedRate(accessBufferThread, 0, TASK_QOS_PERIOD, TimeUnit.MILLISECONDS);

    private static final int TASK_QOS_PERIOD = 10;

    private static final int CORE_POOL_SIZE = 3;

    private static final int MAX_POOL_SIZE = 10;

    private static final int KEEP_ALIVE_TIME = 0;
    
    private static final int WORK_QUEUE_SIZE = 10;

    /**
     * Takes 3 core threads, then 10 queued tasks, then up to 7 more threads, so with 20 tasks in
     * flight the 21st goes to handler; extra threads stop once idle because keep-alive is zero.
     */
    final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE),
            handler);

    private P2PThreadManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock stops two threads from both constructing one.
     */
    public static P2PThreadManager getInstance() {
        if (p2PThreadManager == null) {
            synchronized (P2PThreadManager.class) {
                if (p2PThreadManager == null) {
                    p2PThreadManager = new P2PThreadManager();
                }
            }
        }

        return p2PThreadManager;
    }

    private boolean hasMoreAcquire() {
        return !taskQueue.isEmpty();
    }

    /**
     * execute in cache thread pool
     * @param runnable
     */
    public void executeTask(Runnable runnable) {
        if (runnable != null) {
            cachedThreadPool.execute(runnable);
        }
    }

    /**
     * Unlike executeTask, submit wraps the task in a Future, so an exception it throws stays in
     * that discarded Future instead of reaching the worker thread.
     */
    public void submit(Runnable runnable) {
        if (runnable != null) {
            cachedThreadPool.submit(runnable);
        }
    }

    /**
     * execute in scheduler after delay certain time
     * @param runnable
     * @param delay delay in seconds
     */
    public void submit(Runnable runnable, long delay) {
        if (runnable != null) {
            scheduler.schedule(runnable, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * execute in scheduler after delay certain time
     * @param runnable
     * @param delay delay in milliseconds
     */
    public void submitDelay(Runnable runnable, long delay) {
        if (runnable != null) {
            scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }
    }
    
}
