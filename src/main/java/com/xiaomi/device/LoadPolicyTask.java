/*
 * Restores the upload policy and interval from preferences into the UploadPolicy fields,
 * defaulting to policy 3.
 */
package com.xiaomi.device;

class LoadPolicyTask implements Task {

    final UploadPolicy manager;

    LoadPolicyTask(UploadPolicy uploadpolicy) {
        super();
        manager = uploadpolicy;
    }

    public void execute() {
        manager.policy = PrefsHelper.getInt2(AppInfo.getApplicationContext(), "upload_policy", 3);
        // The stored interval is read only for policy 4; every other policy gets -1.
        if (manager.policy == 4) {
            manager.uploadInterval = PrefsHelper.getLong2(AppInfo.getApplicationContext(), "upload_interval", 0x5265c00L);
        } else {
            manager.uploadInterval = -1L;
        }
        // Policy 3 starts a session straight away, since shouldUpload has no case for it.
        if (manager.policy == 3)
            (new Session()).start();
    }
}
