/*
 * Handles cancelling the update check's progress dialog.
 */
package com.xiaomi.mms.gray.upgrade;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final UpgradeTask task;

    TaskCancelListener(UpgradeTask upgradeTask) {
        this.task = upgradeTask;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // cancel(true) may interrupt the running check; sUpgrading is cleared in every case so a
        // new check can start.
        if (this.task.mSelf != null) {
            this.task.mSelf.cancel(true);
        }
        this.task.mUpgrader.setUpgrading(false);
    }
}
