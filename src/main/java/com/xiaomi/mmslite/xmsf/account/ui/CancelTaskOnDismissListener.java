/*
 * When a dialog is dismissed, it cancels the registration task the activity is still waiting on,
 * if there is one, and interrupts it.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class CancelTaskOnDismissListener implements DialogInterface.OnDismissListener {
    final RegisterAccountActivity activity;

    CancelTaskOnDismissListener(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.pendingFuture != null) {
            // The true argument interrupts the worker if the task is already running, not only one
            // that has not started.
            activity.pendingFuture.cancel(true);
            // Clearing the field lets other code tell that nothing is pending, and stops a second
            // dismiss from cancelling it again.
            activity.pendingFuture = null;
        }
    }
}
