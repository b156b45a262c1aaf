package app.util;

/**
 * Special marker to indicate the task should be executed in idle time.
 */
class QueuedRunnable implements Runnable {
    /**
     * TaskQueue.dispatchNext checks for this type to run the task at idle time. run only
     * delegates.
     */
    Runnable mRunnable;
    final TaskQueue taskQueue;

    /**
     * Construct a new <code>QueuedRunnable</code> object.
     *
     * @param queue
     *            The queue that owns the task.
     * @param run
     *            The task to be executed.
     */
    QueuedRunnable(final TaskQueue queue, final Runnable run) {
        taskQueue = queue;
        mRunnable = run;
    }

    @Override
    public void run() {
        mRunnable.run();
    }
}
