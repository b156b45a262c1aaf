/*
 * Starts AsyncTasks on a ThreadPool executor chosen by index. Below API level 11 (Honeycomb) it
 * falls back to the plain execute call. executeOnPool takes the index from the caller, and the
 * other methods fix it at 2, 1 or 0. Every method catches RejectedExecutionException and only logs
 * it, so a task the executor refuses is dropped and the caller is not told.
 */
package com.xiaomi.channel.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.xiaomi.common.library.ThreadPool;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs AsyncTasks on a pooled executor where the platform supports it.
 */
@SuppressLint("NewApi")
public abstract class AsyncTaskUtils {
    private static final String TAG = "AsyncTaskUtils";

    /**
     * pool is passed straight to ThreadPool.getExecutor, which decides what indexes are valid.
     */
    public static <Params, Progress, Result> void executeOnPool(int pool, AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            // executeOnExecutor exists only from Honeycomb on; on older devices execute runs the
            // task and the pool choice has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(ThreadPool.getExecutor(pool), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException e) {
            // A rejected task never runs, and only this verbose log line records it.
            Log.v(TAG, "async task pool full");
        }
    }

    /**
     * Same as executeOnPool with pool index 2.
     */
    public static <Params, Progress, Result> void executeDefault(AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(ThreadPool.getExecutor(2), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException e) {
            Log.v(TAG, "async task pool full");
        }
    }


    /**
     * Same as executeOnPool with pool index 1.
     */
    public static <Params, Progress, Result> void executeOnPoolOne(AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(ThreadPool.getExecutor(1), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException e) {
            Log.v(TAG, "async task pool full");
        }
    }

    /**
     * Same as executeOnPool with pool index 0.
     */
    public static <Params, Progress, Result> void executeOnPoolZero(AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(ThreadPool.getExecutor(0), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException e) {
            Log.v(TAG, "async task pool full");
        }
    }
}
