/*
 * Carries one TransactionBundle, captured at construction, and hands it to the service's
 * handleTransactionBundle on whichever thread later runs this task.
 */
package com.xiaomi.mms.msim;

import com.android.mms.transaction.TransactionBundle;

class TransactionRunnable implements Runnable {
    final TransactionService service;
    final TransactionBundle transactionBundle;

    TransactionRunnable(TransactionService transactionService, TransactionBundle transactionBundle) {
        this.service = transactionService;
        this.transactionBundle = transactionBundle;
    }

    @Override
    public void run() {
        this.service.handleTransactionBundle(this.transactionBundle);
    }
}
