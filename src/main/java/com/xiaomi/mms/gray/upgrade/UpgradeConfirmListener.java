/*
 * Click handler for the confirm button of an upgrade prompt: it opens the installer if the package
 * is already downloaded, otherwise starts the download, then closes the prompt.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class UpgradeConfirmListener implements View.OnClickListener {

    final UpgradeController manager;
    final Activity activity;
    final Dialog dialog;

    UpgradeConfirmListener(UpgradeController manager, Activity activity, Dialog dialog) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Clearing the shared silent flag lets the download's progress show as a notification.
        UpgradeController.sSilent = false;
        if (manager.isDownloadComplete(activity)) {
            UpgradeController.showInstallDialog(activity, manager.mUpgradeInfo);
        } else {
            manager.startDownload(activity);
        }
        dialog.dismiss();
    }
}
