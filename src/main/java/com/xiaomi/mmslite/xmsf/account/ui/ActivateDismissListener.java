/*
 * Forwards any dismissal of its dialog, however it was closed, to the handler fragment's
 * onActivateDialogDismissed.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class ActivateDismissListener implements DialogInterface.OnDismissListener {
    final CheckResultHandler holder;

    ActivateDismissListener(CheckResultHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        holder.fragment.onActivateDialogDismissed();
    }
}
