/*
 * Clears sUpgrading when the downloaded dialog is cancelled instead of answered.
 */
package com.xiaomi.mms.gray.upgrade;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    ResetOnCancelListener() {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        UpgradeController.sUpgrading = false;
    }
}
