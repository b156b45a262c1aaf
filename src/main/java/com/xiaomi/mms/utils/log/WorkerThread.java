/*
 * Background loop that takes Tasks from a queue in FIFO order and runs each one's process,
 * bracketing it with main-thread messages for onPreExecute and onPostExecute.
 */
package com.xiaomi.mms.utils.log;

import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 按顺序在后台执行Task的线程
 */
class WorkerThread extends Thread {

    private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();

    final TaskExecutor executor;

    public WorkerThread(TaskExecutor taskExecutor) {
        super("PackageProcessor");
        this.executor = taskExecutor;
    }

    public void enqueue(Task task) {
        queue.add(task);
    }

    @Override
    public void run() {

        while (!executor.stopped) {
            try {
                // Polling with a one-second timeout instead of blocking forever lets the loop
                // recheck executor.stopped, so destroy takes effect within about a second.
                executor.currentTask = queue.poll(1, TimeUnit.SECONDS);
                if (executor.currentTask != null) {

                    // onPreExecute
                    Message message = executor.mMainThreadHandler.obtainMessage(0,
                            executor.currentTask);
                    // sendMessage only queues the hook, so onPreExecute may run on the main thread
                    // after process has already started or even finished.
                    executor.mMainThreadHandler.sendMessage(message);
                    // Tasks run one at a time in the order they were queued. An unchecked
                    // exception from process() is logged and the next task runs.
                    executor.currentTask.process();

                    // onPostExecute
                    message = executor.mMainThreadHandler.obtainMessage(1,
                            executor.currentTask);
                    executor.mMainThreadHandler.sendMessage(message);
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop continues; only the stopped flag ends it.
                LogHelper.error(e);
            } catch (RuntimeException e) {
                LogHelper.error(e);
            }
        }
    }
}
