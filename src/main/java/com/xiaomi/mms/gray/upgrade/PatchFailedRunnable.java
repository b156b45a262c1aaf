/*
 * Posted by onDownloadFinished so the patch-failed dialog is built on the activity's UI thread
 * rather than where the download finished.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;

class PatchFailedRunnable implements Runnable {
    final UpgradeController controller;
    final Activity activity;

    PatchFailedRunnable(UpgradeController upgradeController, Activity activity) {
        this.controller = upgradeController;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.controller.showPatchFailedDialog(this.activity);
    }
}
