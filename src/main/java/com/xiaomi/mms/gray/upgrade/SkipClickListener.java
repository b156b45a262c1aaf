/*
 * Cancel button of the patch-failed dialog: ends the round by clearing sUpgrading; the failed
 * patch and APK were already deleted by onDownloadFinished.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Dialog;
import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final UpgradeController controller;
    final Dialog dialog;

    SkipClickListener(UpgradeController upgradeController, Dialog dialog) {
        this.controller = upgradeController;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        UpgradeController.sUpgrading = false;
        this.dialog.dismiss();
    }
}
