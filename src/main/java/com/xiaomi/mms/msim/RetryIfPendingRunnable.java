/*
 * Posted task that resumes the service's pending transaction, but only if hasPendingTransaction
 * reports one; otherwise a run has no effect.
 */
package com.xiaomi.mms.msim;

class RetryIfPendingRunnable implements Runnable {
    final TransactionService service;

    RetryIfPendingRunnable(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void run() {
        if (this.service.hasPendingTransaction()) {
            this.service.processPendingTransaction();
        }
    }
}
