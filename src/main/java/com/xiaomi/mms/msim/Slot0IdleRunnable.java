/*
 * Resumes a pending transaction once calls have ended on both slots. A state of 0 is the telephony
 * idle state, and only when both slots report it does this point mLastSimId at the SIM in slot 0.
 */
package com.xiaomi.mms.msim;

import com.android.mms.LogTag;

import mifx.miui.msim.manager.SimHelper;

class Slot0IdleRunnable implements Runnable {
    final TransactionService service;

    Slot0IdleRunnable(TransactionService transactionService) {
        this.service = transactionService;
    }

    @Override
    public void run() {
        if (this.service.mSlot0CallState == 0 && this.service.mSlot1CallState == 0) {
            this.service.mLastSimId = SimHelper.getSimManager(this.service).getSimIdBySlotId(0);
            LogTag.verbose("get slot0 new state:" + this.service.mSlot0CallState + ",slot1 current state:" + this.service.mSlot1CallState + ",mEnableCallbackIdle:" + this.service.mEnableCallbackIdle + ",mLastSimId:" + this.service.mLastSimId);
            // The flag makes the resume one-shot: it is cleared after processPendingTransaction,
            // so later idle reports only update mLastSimId.
            if (this.service.mEnableCallbackIdle) {
                this.service.processPendingTransaction();
                this.service.mEnableCallbackIdle = false;
            }
        }
    }
}
