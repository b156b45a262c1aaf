/*
 * Lets the service's scheduled action be posted as a task; running it just calls
 * runScheduledAction.
 */
package com.xiaomi.mms.msim;

class ScheduledActionRunnable implements Runnable {
    final TransactionService service;

    ScheduledActionRunnable(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void run() {
        this.service.runScheduledAction();
    }
}
