/*
 * Removes dialog 4 when it is dismissed, so the activity creates a new one the next time instead
 * of reusing the old one.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class RemoveDialogOnDismissListener implements DialogInterface.OnDismissListener {
    final RegisterAccountActivity activity;

    RemoveDialogOnDismissListener(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(4);
    }
}
