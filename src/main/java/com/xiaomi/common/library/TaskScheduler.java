package com.xiaomi.common.library;

/**
 * Runs a task on ThreadPoolManager's pool of the given priority once delayMillis have passed.
 */
public class TaskScheduler {
    public static void schedule(Runnable task, long delayMillis, int priority) {
        ThreadPool.postDelayed(new PriorityRunnable(task, priority), delayMillis);
    }
}
