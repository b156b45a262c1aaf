/*
 * Bridges download events to the upgrade flow: success and failure both go to the controller's
 * onDownloadFinished with the task's activity, URL and file name, and progress is shown as a
 * notification unless the download is silent.
 */
package com.xiaomi.mms.gray.upgrade;

import android.content.Intent;

import com.miui.mmslite.R;
import com.xiaomi.mms.gray.utils.DownloadListener;
import com.xiaomi.mms.gray.utils.NotificationHelper;

class UpgradeDownloadCallback implements DownloadListener {

    final UpgradeDownloadTask task;

    UpgradeDownloadCallback(UpgradeDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String path) {
        task.manager.onDownloadFinished(task.activity, task.downloadUrl, task.fileName, true);
    }

    @Override
    public void onFailed() {
        task.manager.onDownloadFinished(task.activity, task.downloadUrl, task.fileName, false);
    }

    @Override
    public void onProgress(long current, long total) {
        // A zero total would divide by zero below, and silent downloads show no progress at all.
        if (total == 0 || UpgradeController.sSilent) {
            return;
        }
        // Multiplying before dividing keeps the integer percentage exact, e.g. 512 of 2048 bytes
        // gives 51200 / 2048 = 25.
        int percent = (int)((current * 100) / total);
        CharSequence text = task.manager.mContext.getString(R.string.mx_upgrade_progress, percent);
        // Notification id 1 is reused on every call, so each update replaces the previous progress
        // notification instead of stacking.
        NotificationHelper.showNotification(new Intent(), task.activity, null
                , task.activity.getString(R.string.is_upgrading), text, false, false,
                1, R.drawable.new_notification);
    }

    @Override
    public void onCanceled() {
    }
}
