/*
 * Lets the service's deferred action be posted as a task; running it just calls runDeferredAction.
 */
package com.xiaomi.mms.msim;

class DeferredActionRunnable implements Runnable {
    final TransactionService service;

    DeferredActionRunnable(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void run() {
        this.service.runDeferredAction();
    }
}
