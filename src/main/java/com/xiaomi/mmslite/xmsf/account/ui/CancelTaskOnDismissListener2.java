/*
 * Calls cancel(true) on the given EmailCheckTask whenever its dialog is dismissed, however that
 * dismissal happened.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class CancelTaskOnDismissListener2 implements DialogInterface.OnDismissListener {
    final EmailCheckTask verifyTask;

    CancelTaskOnDismissListener2(EmailCheckTask task) {
        verifyTask = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        verifyTask.cancel(true);
    }
}
