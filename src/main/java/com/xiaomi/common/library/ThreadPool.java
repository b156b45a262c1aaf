package com.xiaomi.common.library;

import java.util.concurrent.Executor;

/**
 * The executors of ThreadPoolManager by index 0 to 2, for AsyncTask.executeOnExecutor.
 */
public class ThreadPool {
    public static Executor getExecutor(int pool) {
        return ThreadPoolManager.getExecutor(pool);
    }
}
