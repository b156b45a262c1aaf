package com.miui.antispam.firewall;

import android.content.DialogInterface;

/**
 * Closes the activity with the manual entry dialog, unless an import it started is running.
 */
class AddDialogDismissListener implements DialogInterface.OnDismissListener {
    final AddAntiSpam activity;

    AddDialogDismissListener(AddAntiSpam activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.mImporting) {
            activity.finish();
        }
    }
}
