/*
 * Records the current wall-clock time under the "last_deactivate" preference key when the task
 * runs.
 */
package com.xiaomi.device;

class DeactivateTask implements Task
{

	final SessionManager manager;

	DeactivateTask(SessionManager sessionmanager)
	{
		manager = sessionmanager;
	}

	public void execute()
	{
		PrefsHelper.putLong(AppInfo.getApplicationContext(), "last_deactivate", System.currentTimeMillis());
	}
}
