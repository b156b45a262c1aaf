/*
 * Rejection handler that, when a thread pool refuses a task, logs the rejection and hands the task
 * to a second executor instead of throwing. If that backup pool also rejects, its own rejection
 * handler decides what happens.
 */
package com.xiaomi.common.library;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class BackupRejectedHandler implements RejectedExecutionHandler {
    final ThreadPoolExecutor backupExecutor;

    BackupRejectedHandler(ThreadPoolExecutor backupExecutor) {
        super();
        this.backupExecutor = backupExecutor;
    }

    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Log.v("CommonApplication", "Thread pool executor: reject work, put into backup pool");
        this.backupExecutor.execute(r);
    }
}
