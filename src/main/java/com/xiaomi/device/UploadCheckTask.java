/*
 * Delayed check posted by scheduleUpload under policy 4; it starts a new Session only when
 * shouldUpload agrees, and that Session re-arms the next check.
 */
package com.xiaomi.device;

class UploadCheckTask implements Task {
    final UploadPolicy manager;

    UploadCheckTask(UploadPolicy uploadpolicy) {
        manager = uploadpolicy;
    }

    public void execute() {
        if (manager.shouldUpload())
            (new Session()).start();
    }
}
