package app.util;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Queue given runnables and execute each in sequence.
 */
public class TaskQueue {
    // Package-private so IdleMessageHandler can lock on and drain it.
    LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

    private MessageQueue mainQueue;
    private IdleMessageHandler idleHandler;

    public TaskQueue() {
        // Must be constructed on a thread with a Looper. The queue and the handler both bind to
        // the calling thread.
        mainQueue = Looper.myQueue();
        idleHandler = new IdleMessageHandler(this);
    }

    /**
     * Queue a task for regular execution. See {@link #postIdle(Runnable)} for idle execution.
     *
     * @param runnable Task.
     */
    public void post(final Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
            // Only a post into an empty queue starts dispatch. Later tasks are dispatched by the
            // handler after each run.
            if (pendingTasks.size() == 1) {
                dispatchNext();
            }
        }
    }

    /**
     * Queue a task that is only run when the looper is idle.
     *
     * @param runnable Task.
     */
    public void postIdle(final Runnable runnable) {
        post(new QueuedRunnable(this, runnable));
    }

    /**
     * Caller must hold the pendingTasks lock. An idle-marked head waits for the idle handler, and
     * anything else is sent as a message.
     */
    void dispatchNext() {
        if (pendingTasks.size() > 0) {
            if (pendingTasks.getFirst() instanceof QueuedRunnable)
                mainQueue.addIdleHandler(idleHandler);

            else idleHandler.sendEmptyMessage(1);
        }
    }
}
