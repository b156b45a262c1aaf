package com.miui.antispam.firewall;

import android.content.DialogInterface;

/**
 * Closes the activity with the confirmation dialog, unless an import it started is running.
 */
class ConfirmDialogDismissListener implements DialogInterface.OnDismissListener {
    final AddAntiSpam activity;

    ConfirmDialogDismissListener(AddAntiSpam activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.mImporting) {
            activity.finish();
        }
    }
}
