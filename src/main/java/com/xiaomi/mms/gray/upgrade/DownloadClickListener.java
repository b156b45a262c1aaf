/*
 * Download button of the patch-failed dialog: starts a new download through the controller, then
 * closes the dialog.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final UpgradeController controller;
    final Activity activity;
    final Dialog dialog;

    DownloadClickListener(UpgradeController upgradeController, Activity activity, Dialog dialog) {
        this.controller = upgradeController;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // After a failed patch additionalUrl has been cleared, so this fetches the full APK from
        // downloadUrl.
        this.controller.startDownload(this.activity);
        this.dialog.dismiss();
    }
}
