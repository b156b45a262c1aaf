/*
 * Shows a short notice to the user, using the service as the context, on whichever thread runs
 * this task. The constructor fixes which message is shown, and Toast.makeText needs a thread with
 * a Looper.
 */
package com.xiaomi.mms.msim;

import android.widget.Toast;

import com.miui.mmslite.R;

/**
 * Type 1 and 2 each show a long toast. Any other type shows nothing.
 */
class ToastRunnable implements Runnable {
    final TransactionService service;
    final int toastType;

    ToastRunnable(TransactionService transactionService, int i) {
        this.service = transactionService;
        this.toastType = i;
    }

    @Override
    public void run() {
        switch (this.toastType) {
            case 1:
                Toast.makeText(this.service, R.string.download_later, Toast.LENGTH_LONG).show();
                return;
            case 2:
                Toast.makeText(this.service, R.string.message_queued, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
}
