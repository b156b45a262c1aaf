/*
 * Clears UpgradeController.sUpgrading when the patch-failed dialog is cancelled, so a later
 * checkForUpdate is not refused with code 1.
 */
package com.xiaomi.mms.gray.upgrade;

import android.content.DialogInterface;

class DeclineCancelListener implements DialogInterface.OnCancelListener {
    final UpgradeController controller;

    DeclineCancelListener(UpgradeController upgradeController) {
        this.controller = upgradeController;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        UpgradeController.sUpgrading = false;
    }
}
