/*
 * Background HandlerThread for TaskExecutor that drains tasks queued before its Looper was ready.
 */
package com.xiaomi.device;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Iterator;

class TaskThread extends HandlerThread
{

	final TaskExecutor queue;

	public TaskThread(TaskExecutor taskexecutor, String name)
	{
		super(name);
		queue = taskexecutor;
	}

	protected void onLooperPrepared()
	{
		// Created on this thread once its Looper exists, so posts go to this thread; tasks queued
		// before this point wait in pendingTasks.
		queue.mHandler = new Handler();
		ArrayList tasks = null;
		synchronized (queue.pendingTasks)
		{
			if (!queue.pendingTasks.isEmpty())
			{
				// Copied and cleared under the lock, then run outside it, so other threads adding
				// to pendingTasks are not blocked while tasks run, and no task runs twice.
				tasks = (ArrayList)queue.pendingTasks.clone();
				queue.pendingTasks.clear();
			}
		}
		if (tasks != null)
		{
			Task task;
			// The update clause calls execute after each next, so every pending task runs in list
			// order on this thread before the Looper starts.
			for (Iterator iterator = tasks.iterator(); iterator.hasNext(); task.execute())
				task = (Task)iterator.next();

		}
		super.onLooperPrepared();
	}
}
