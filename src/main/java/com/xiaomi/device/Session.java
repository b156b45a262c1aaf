/*
 * Runs one upload round. start sets the shared active flag, queues a SessionUploadTask whose
 * callback supplies the payload, and re-arms the interval check. The payload goes through
 * uploadPayload to the upload executor, and a successful upload leads to saveSession queuing
 * deletion based on lastTimestamp.
 */
package com.xiaomi.device;

import com.xiaomi.device.callback.SessionUploadTask;
import com.xiaomi.device.callback.UploadTask;

public class Session {

	/**
	 * Set by SessionCallback from the payload's timestamp and passed to deleteBefore by
	 * SessionEndTask.
	 */
	long lastTimestamp;

	/**
	 * Shared by all Session instances. It is cleared by SessionCallback on an empty payload, by
	 * UploadCallback on failure, and by SessionEndTask.
	 */
	static boolean active = false;

	public void start() {
		active = true;
		scheduleUpload();
		UploadPolicy.getInstance().scheduleUpload();
	}

	public static boolean isActive() {
		return active;
	}

	private void scheduleUpload() {
		TaskExecutor.getInstance().post(new SessionUploadTask(UploadPolicy.getInstance().getUploadInterval(), new SessionCallback(this)));
	}

	protected void uploadPayload(String payload) {
		TaskExecutor.getUploadExecutor().post(new UploadTask(payload, new UploadCallback(this)));
	}

	final void saveSession() {
		TaskExecutor.getInstance().post(new SessionEndTask(this));
	}
}
