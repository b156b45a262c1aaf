package com.xiaomi.common.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs tasks on ThreadPoolManager's pool of the given priority, 0 to 2.
 */
public class TaskExecutor {
    public static void execute(Runnable task, int priority) {
        ThreadPoolManager.execute(task, priority);
    }

    public static Future<?> submit(Runnable task, int priority) {
        return ((ExecutorService) ThreadPoolManager.getExecutor(priority)).submit(task);
    }
}
