/*
 * Queues each stat event on the shared task executor as an EventRecordTask, which stores it later.
 */
package com.xiaomi.device;

import com.xiaomi.stat.event.StatEvent;

public abstract class EventPoster
{
	public static void postEvent(StatEvent event) {
		TaskExecutor.getInstance().post(new EventRecordTask(event));
	}
}
