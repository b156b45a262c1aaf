/*
 * Wraps a Task as a Runnable whose run calls execute on the running thread, keeping a reference to
 * the owning TaskExecutor.
 */
package com.xiaomi.device;

class TaskRunnable implements Runnable
{
    final TaskExecutor queue;
    private final Task task;

    TaskRunnable(TaskExecutor taskexecutor, Task task)
    {
        super();
        queue = taskexecutor;
        this.task = task;
    }

    public void run() {
        task.execute();
    }
 
}
