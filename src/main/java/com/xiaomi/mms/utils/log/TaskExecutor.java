/*
 * Runs Tasks one at a time on a single lazily started WorkerThread and posts their hooks through a
 * MainThreadHandler on the main looper.
 */
package com.xiaomi.mms.utils.log;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

    Handler mMainThreadHandler = null;

    public TaskExecutor(boolean daemon) {
        mMainThreadHandler = new MainThreadHandler(this, Looper.getMainLooper());
        this.daemon = daemon;
    }

    public TaskExecutor() {
       this(false);
    }

    private WorkerThread workerThread;
    private final boolean daemon;

    /**
     * Synchronized so concurrent first calls start only one worker; a daemon worker does not keep
     * the process from exiting.
     */
    public synchronized void execute(Task task) {
        if (workerThread == null) {
            workerThread = new WorkerThread(this);
            workerThread.setDaemon(daemon);
            workerThread.start();
        }

        workerThread.enqueue(task);
    }

    volatile Task currentTask;
    volatile boolean stopped = false;

    public void destroy() {
        // Only raises the flag; the worker sees it within its one-second poll, and tasks still
        // queued never run.
        stopped = true;
    }

}
