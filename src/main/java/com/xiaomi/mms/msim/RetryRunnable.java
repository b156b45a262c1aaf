/*
 * Retries the service's pending transaction and counts attempts in mRetryCount, which
 * DataChangeRunnable resets to zero on connect.
 */
package com.xiaomi.mms.msim;

class RetryRunnable implements Runnable {
    final TransactionService service;

    RetryRunnable(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void run() {
        if (this.service.hasPendingTransaction()) {
            // Give up after three retries
            if (this.service.mRetryCount < 3) {
                ++this.service.mRetryCount;
            } else {
                TransactionService.access$4500(this.service, this.service.mLastSimId, false, false);
                this.service.mRetryCount = 0;
                this.service.mPendingTransaction = null;
            }
            this.service.processPendingTransaction();
        }
    }
}
