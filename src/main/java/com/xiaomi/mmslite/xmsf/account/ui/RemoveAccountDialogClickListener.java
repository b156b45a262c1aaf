/*
 * Dismisses the dialog and then calls finishWithWipe on the activity, whichever button was
 * pressed.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class RemoveAccountDialogClickListener implements DialogInterface.OnClickListener {
    final RemoveAccountAlertActivity activity;

    RemoveAccountDialogClickListener(RemoveAccountAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finishWithWipe();
    }
}
