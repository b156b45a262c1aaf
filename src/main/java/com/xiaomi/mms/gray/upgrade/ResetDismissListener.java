/*
 * Cancel button of the downloaded dialog: clears sUpgrading so a new check can run, then
 * dismisses.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Dialog;
import android.view.View;

final class ResetDismissListener implements View.OnClickListener {
    final Dialog dialog;

    ResetDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        UpgradeController.sUpgrading = false;
        dialog.dismiss();
    }
}
