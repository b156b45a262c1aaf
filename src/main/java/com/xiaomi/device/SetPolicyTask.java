/*
 * Applies a new upload policy on the executor. It updates the UploadPolicy fields, persists the
 * policy, and for policy 4 also persists the interval and queues a delayed ConditionalTask.
 */
package com.xiaomi.device;

class SetPolicyTask implements Task
{

    final UploadPolicy manager;
    private final int policy;
    private final long interval;

    SetPolicyTask(UploadPolicy uploadpolicy, int newPolicy, long newInterval)
    {
        manager = uploadpolicy;
        policy = newPolicy;
        interval = newInterval;
    }

    public void execute()
    {
        manager.policy = policy;
        // The interval is kept only for policy 4; every other policy sets -1, the same as
        // LoadPolicyTask does on reload.
        if (manager.policy == 4)
        {
            manager.uploadInterval = interval;
        } else
        {
            manager.uploadInterval = -1L;
        }
        // Persisted so that LoadPolicyTask restores it on the next initialize.
        PrefsHelper.putInt(AppInfo.getApplicationContext(), "upload_policy", manager.policy);
        if (manager.policy == 4)
        {
            PrefsHelper.putLong(AppInfo.getApplicationContext(), "upload_interval", manager.uploadInterval);
            // The ConditionalTask wraps this task and is delayed by uploadInterval, the same value
            // shouldUpload compares against elapsed milliseconds.
            TaskExecutor.getInstance().post(new ConditionalTask(this), manager.uploadInterval);
        }
    }
}
