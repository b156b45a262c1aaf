/*
 * Process-wide singleton holding the upload policy and interval, which the executor's tasks read
 * and write. initialize and setPolicy only queue tasks, so reads made before those tasks run see
 * the constructor default of 3. shouldUpload decides whether a new Session may start, and
 * scheduleUpload records each start and arms the next check under policy 4.
 */
package com.xiaomi.device;

import com.xiaomi.channel.tools.NetworkUtils2;

public class UploadPolicy
{

	/**
	 * Milliseconds between checks under policy 4; -1 under any other policy once loaded or set,
	 * and 0 before that.
	 */
	long uploadInterval;

	private long lastUploadTime;

	private static UploadPolicy instance = null;
	/**
	 * Values used by the code are 0 (always), 1 (network available), 2 (50 or more stored
	 * records), 3 (start at load) and 4 (fixed interval).
	 */
	int policy;

	private UploadPolicy()
	{
		policy = 3;
	}

	public static synchronized UploadPolicy getInstance()
	{
		if (instance == null)
		{
			instance = new UploadPolicy();
		}
		return instance;
	}

	public void initialize()
	{
		TaskExecutor.getInstance().post(new LoadPolicyTask(this));
	}

	public void setPolicy(int policy, long uploadInterval)
	{
		TaskExecutor.getInstance().post(new SetPolicyTask(this, policy, uploadInterval));
	}

	public void scheduleUpload()
	{
		lastUploadTime = System.currentTimeMillis();
		if (policy == 4)
		{
			TaskExecutor.getInstance().post(new UploadCheckTask(this), uploadInterval);
		}
	}

	public boolean shouldUpload()
	{
		// An active session makes every policy return false, so this check never starts a second
		// concurrent session.
		if (!Session.isActive())
		{
			switch (policy)
			{
			case 0:
				return true;

			case 1:
				return NetworkUtils2.isNetworkAvailable(AppInfo.getApplicationContext());

			case 2:
				return (new ThreadDeleter()).getRecordCount() >= 50;

			// Example: with an interval of 60000 and a last start at t, this is true only once the
			// current time exceeds t+60000; exact equality is not enough.
			case 4:
				return System.currentTimeMillis() - lastUploadTime > uploadInterval;
			}
		}
		// Policy 3 and any unknown value reach here, so this check never starts uploads for them.
		return false;
	}

	/**
	 * Whether the interval policy that set a delayed check is still in force when it runs.
	 */
	public boolean isEnabled()
	{
		return policy == 4;
	}

	public long getUploadInterval()
	{
		return uploadInterval;
	}
}
