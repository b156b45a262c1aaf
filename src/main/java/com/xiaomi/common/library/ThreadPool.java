package com.xiaomi.common.library;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executors of ThreadPoolManager by index 0 to 2, for AsyncTask.executeOnExecutor, and one
 * scheduler thread for delayed and periodic work.
 */
public class ThreadPool {
    private static final ScheduledThreadPoolExecutor sScheduler = new ScheduledThreadPoolExecutor(1);

    public static Executor getExecutor(int pool) {
        return ThreadPoolManager.getExecutor(pool);
    }

    /**
     * Runs the task on pool 2, the one AsyncTaskUtils.executeDefault uses.
     */
    public static void execute(Runnable runnable) {
        ThreadPoolManager.execute(runnable, 2);
    }

    /**
     * Runs the task on the scheduler thread after delayMillis.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        sScheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void schedulePeriodic(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        sScheduler.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }
}
