package app.util;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

/**
 * Handle queued and dispatched task runners.
 */
class IdleMessageHandler extends Handler implements MessageQueue.IdleHandler {
    final TaskQueue taskQueue;

    /**
     * Handler's no-argument constructor binds to the calling thread's looper, so tasks run on the
     * thread that built the TaskQueue.
     */
    IdleMessageHandler(TaskQueue queue) {
        taskQueue = queue;
    }

    @Override
    public void handleMessage(final Message msg) {
        Runnable runner;

        // The lock is released while the task runs, so other threads can post in the meantime.
        synchronized (taskQueue.pendingTasks) {
            if (taskQueue.pendingTasks.size() == 0) return;

            runner = taskQueue.pendingTasks.removeFirst();
        }

        runner.run();

        synchronized (taskQueue.pendingTasks) {
            // One dispatch per finished task keeps tasks running one at a time and in order.
            taskQueue.dispatchNext();
        }
    }

    @Override
    public boolean queueIdle() {
        // Invoked the same as handleMessage()
        handleMessage(null);

        // Remove this idle handler; dispatchNext() adds it again when needed.
        return false;
    }
}
