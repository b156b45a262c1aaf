/*
 * Runs one SIM's phone activation on a pool thread and reports the outcome to ActivateService.
 * doInBackground waits on the SIM's ready latch. It returns 0 if the SIM is already activated, or
 * if the SMS phone query, SIM user id and pass token steps all succeed in that order; otherwise it
 * returns 3. Both paths clear the SIM's bit in the shared simStateMask and send status updates: 1
 * at start, then 2 on success, or 3 on failure unless an SMS was already sent. onPostExecute and
 * onCancelled publish EVENT_ACTIVATE_PHONE with the phone, user id and SIM index, and a success
 * while the SIM's bind flag is set posts message 5 to start binding.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.xiaomi.mms.utils.log.LogHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class ActivatePhoneTask extends AsyncTask<Void, Void, Integer> {
    private final boolean activateAll;
    final ActivateService activateService;
    private final boolean allowSend;
    private final int mSimIndex;

    ActivatePhoneTask(ActivateService activateService, int simIndex, boolean activateAll, boolean allowSend) {
        this.mSimIndex = simIndex;
        this.activateAll = activateAll;
        this.allowSend = allowSend;
        this.activateService = activateService;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int current;
        int res;
        LogHelper.verbose("ActivateService", "ActivatePhoneTask waiting for latch " + this.mSimIndex);
        // The task first hands this SIM's latch to awaitLatch, so the status update and query
        // steps begin only after that call returns.
        this.activateService.awaitLatch((CountDownLatch) this.activateService.simReadyLatches.get(this.mSimIndex));
        LogHelper.verbose("ActivateService", "ActivatePhoneTask got latch");
        this.activateService.sendStatusChanged(this.mSimIndex, 1);
        // The && chain short-circuits: a failed SMS query skips the user id and pass token
        // requests, and an already activated SIM skips all three.
        if (this.activateService.isSimActivated(this.mSimIndex) || (this.activateService.queryPhoneBySms(this.mSimIndex, this.allowSend) && this.activateService.acquireSimUserId(this.mSimIndex) && this.activateService.acquireSimPassToken(this.mSimIndex))) {
            res = 0;
            this.activateService.progressReporter.postStateUpdate(this.mSimIndex, -1, false);
            this.activateService.saveActivateInfo();
            this.activateService.sendStatusChanged(this.mSimIndex, 2);
            // (1 << sim) ^ -1 is the complement of the SIM's bit, so the AND clears only that bit.
            // For sim 1 and mask 0b11, 2 ^ -1 is ...11111101 and the mask becomes 0b01.
            ActivateService.simStateMask.set(ActivateService.simStateMask.get() & ((1 << this.mSimIndex) ^ -1));
            ActivationInfo activationInfo = (ActivationInfo) ActivateService.activateInfos.get(this.mSimIndex);
            this.activateService.sendActivateAllMiServices(activationInfo.activatePhone, activationInfo.simUserId, !this.activateAll, this.mSimIndex);
        } else {
            // Failure status 3 is not sent when an SMS has already gone out for this SIM, so the
            // earlier status stays in place.
            if (!((Boolean) ActivateService.smsSents.get(this.mSimIndex)).booleanValue()) {
                this.activateService.sendStatusChanged(this.mSimIndex, 3);
            }
            AtomicInteger flags = ActivateService.simStateMask;
            current = ActivateService.simStateMask.get();
            flags.set(current & ((1 << this.mSimIndex) ^ -1));
            res = 3;
        }
        return Integer.valueOf(res);
    }

    @Override
    protected void onCancelled(Integer r) {
        boolean z = true;
        Bundle extra = new Bundle();
        ActivationInfo ai = (ActivationInfo) ActivateService.activateInfos.get(this.mSimIndex);
        extra.putString("activate_phone", ai.activatePhone);
        extra.putString("sim_user_id", ai.simUserId);
        extra.putInt("sim_index", this.mSimIndex);
        ActivateService activateService = this.activateService;
        int i = this.mSimIndex;
        // A result of 0 reports status 2; any other value, or null, reports 3. A null result is
        // also sent as event code 3.
        if (r == null || r.intValue() != 0) {
            z = false;
        }
        activateService.sendStatusChanged(i, z ? 2 : 3);
        this.activateService.dispatchEventCode(EVENT.EVENT_ACTIVATE_PHONE, r == null ? 3 : r.intValue(), extra);
    }

    @Override
    protected void onPostExecute(Integer r) {
        Bundle extra = new Bundle();
        ActivationInfo ai = (ActivationInfo) ActivateService.activateInfos.get(this.mSimIndex);
        extra.putString("activate_phone", ai.activatePhone);
        extra.putString("sim_user_id", ai.simUserId);
        extra.putInt("sim_index", this.mSimIndex);
        this.activateService.dispatchEventCode(EVENT.EVENT_ACTIVATE_PHONE, r.intValue(), extra);
        // simActivateFlags marks a bind that waited on this activation. Success posts message 5 so
        // the handler retries the bind, and failure passes the same code on as EVENT_BIND_SIM.
        if (((Boolean) this.activateService.simActivateFlags.get(this.mSimIndex)).booleanValue()) {
            if (r.intValue() == 0) {
                Message message = this.activateService.mHandler.obtainMessage(5);
                message.arg1 = this.mSimIndex;
                message.sendToTarget();
                return;
            }
            this.activateService.dispatchEventCode(EVENT.EVENT_BIND_SIM, r.intValue(), extra);
        }
    }
}
