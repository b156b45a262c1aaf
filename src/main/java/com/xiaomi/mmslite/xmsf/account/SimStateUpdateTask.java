/*
 * Applies one SIM state update on the notifier's handler thread. It stores the message id for the
 * slot, then sends it to the registered PendingIntent if there is one, and otherwise updates the
 * notification.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.app.PendingIntent;

class SimStateUpdateTask implements Runnable {

    final SimActivationNotifier owner;
    final int simIndex;
    final int messageId;
    /**
     * This is passed to updateNotification as isLastRetry and has no effect when a PendingIntent
     * is registered.
     */
    final boolean failed;

    SimStateUpdateTask(SimActivationNotifier owner, int simIndex, int messageId, boolean failed) {
        this.owner = owner;
        this.simIndex = simIndex;
        this.messageId = messageId;
        this.failed = failed;
    }

    @Override
    public void run() {
        owner.messageIds[simIndex] = messageId;
        PendingIntent callback = owner.pendingIntents[simIndex];
        if (callback != null) {
            owner.sendIntentResult(callback, messageId);
        } else {
            owner.updateNotification(simIndex, messageId, failed);
        }
    }
}
