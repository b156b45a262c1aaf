/*
 * Lazily created singleton that queues activity resume and deactivate notifications on the task
 * executor as tasks, and joins comma-separated lists.
 */
package com.xiaomi.device;

import android.app.Activity;
import android.text.TextUtils;

public class SessionManager {

	static long sessionTimeout = 30000L;

	private static SessionManager instance;

	public static SessionManager getInstance()
	{
		if (instance == null)
		{
			instance = new SessionManager();
		}
		return instance;
	}


	private SessionManager()
	{
	}

	public void onResume(Activity activity, String name) {
		TaskExecutor.getInstance().post(new ActivityResumeTask(this, activity, name));
	}

	public void onDeactivate() {
		TaskExecutor.getInstance().post(new DeactivateTask(this));
	}

	// Appends item to a comma-separated list
	final String join(String list, String item) {
		// Example: join("a", "b") gives "a,b", while join(null, "b") or join("", "b") gives "b".
		if (!TextUtils.isEmpty(list))
			list = new StringBuilder(list).append(",").append(item).toString();
		else
			list = item;
		return list;
	}
}
