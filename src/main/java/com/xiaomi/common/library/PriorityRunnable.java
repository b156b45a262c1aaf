/*
 * Wraps a task so that running it submits the inner task to ThreadPoolManager at the stored
 * priority, deferring the actual work.
 */
package com.xiaomi.common.library;

final class PriorityRunnable implements Runnable {
    final Runnable runnable;
    final int priority;

    PriorityRunnable(Runnable runnable, int priority) {
        super();
        this.runnable = runnable;
        this.priority = priority;
    }

    public void run() {
        ThreadPoolManager.execute(this.runnable, this.priority);
    }
}
