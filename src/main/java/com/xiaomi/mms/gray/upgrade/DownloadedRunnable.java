/*
 * Posted to the UI thread by onDownloadFinished to offer installing the finished APK.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;

class DownloadedRunnable implements Runnable {
    final UpgradeController controller;
    final Activity activity;

    DownloadedRunnable(UpgradeController upgradeController, Activity activity) {
        this.controller = upgradeController;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A closing activity gets no dialog, since it can no longer host one.
        if (!this.activity.isFinishing()) {
            UpgradeController.showDownloadedDialog(this.activity, this.controller.mUpgradeInfo);
        }
    }
}
