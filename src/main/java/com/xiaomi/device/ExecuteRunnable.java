/*
 * Adapts a Task to Runnable; run calls the task's execute on whatever thread runs it.
 */
package com.xiaomi.device;

class ExecuteRunnable implements Runnable
{

	final TaskExecutor queue;
	private final Task task;

	ExecuteRunnable(TaskExecutor taskexecutor, Task task)
	{
		super();
		queue = taskexecutor;
		this.task = task;
	}

	public void run()
	{
		task.execute();
	}
}
