package com.xiaomi.common.library;

import android.app.Application;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process's worker pools, one for each priority 0 to 2. A pool that is full hands its task to
 * a shared backup pool through BackupRejectedHandler.
 */
public class ThreadPoolManager {
    private static ThreadPoolExecutor sBackupExecutor;
    private static ThreadPoolExecutor[] sExecutors;

    public static synchronized void init(Application app) {
        if (sExecutors != null) {
            return;
        }
        sBackupExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        sExecutors = new ThreadPoolExecutor[3];
        int maxSize = Math.max(2, CommonConfig.cpuCount * 2);
        for (int i = 0; i < sExecutors.length; i++) {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, maxSize, 30, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new BackupRejectedHandler(sBackupExecutor));
            sExecutors[i] = executor;
        }
    }

    static Executor getExecutor(int priority) {
        return sExecutors[priority];
    }

    public static void execute(Runnable runnable, int priority) {
        getExecutor(priority).execute(runnable);
    }
}
