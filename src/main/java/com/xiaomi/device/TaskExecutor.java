package com.xiaomi.device;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs analytics tasks one at a time on its own thread. Tasks given before the thread's looper is
 * ready wait in pendingTasks, and the thread runs them first.
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    private static TaskExecutor uploadExecutor;

    volatile Handler mHandler;
    final ArrayList<Task> pendingTasks = new ArrayList<Task>();

    private TaskExecutor(String name) {
        new TaskThread(this, name).start();
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor("mistat");
        }
        return instance;
    }

    /**
     * A second thread for uploads, so a slow upload never holds back recording.
     */
    public static synchronized TaskExecutor getUploadExecutor() {
        if (uploadExecutor == null) {
            uploadExecutor = new TaskExecutor("mistat_upload");
        }
        return uploadExecutor;
    }

    public void post(Task task) {
        post(task, 0);
    }

    /**
     * A task that has to wait for the looper runs as soon as it is ready, without the delay.
     */
    public void post(Task task, long delayMillis) {
        synchronized (pendingTasks) {
            if (mHandler == null) {
                pendingTasks.add(task);
                return;
            }
        }
        mHandler.postDelayed(new TaskRunnable(this, task), delayMillis);
    }

    /**
     * Runs the task before those already queued.
     */
    public void submit(Task task) {
        synchronized (pendingTasks) {
            if (mHandler == null) {
                pendingTasks.add(0, task);
                return;
            }
        }
        mHandler.postAtFrontOfQueue(new ExecuteRunnable(this, task));
    }
}
