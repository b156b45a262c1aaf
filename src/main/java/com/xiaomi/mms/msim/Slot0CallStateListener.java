/*
 * Records slot 0's call state under the service's mCallStateLock, then posts mSlot0IdleRunnable.
 * That runnable checks whether both slots are now idle and may resume a pending transaction.
 */
package com.xiaomi.mms.msim;

import android.telephony.PhoneStateListener;

class Slot0CallStateListener extends PhoneStateListener {
    final TransactionService service;

    Slot0CallStateListener(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        synchronized (this.service.mCallStateLock) {
            this.service.mSlot0CallState = state;
        }
        this.service.postRunnable(this.service.mSlot0IdleRunnable);
    }
}
