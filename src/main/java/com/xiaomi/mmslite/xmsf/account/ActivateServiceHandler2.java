/*
 * Handler for the activation service's work thread. It acts only on message code 9: it reads a
 * slot index and a boolean from the message data and calls restartSim with them. Every other code
 * falls through and is ignored.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.mms.utils.log.LogHelper;

class ActivateServiceHandler2 extends Handler {

    final ActivateService service;

    public ActivateServiceHandler2(ActivateService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9:
                Bundle data = msg.getData();
                int slot = data.getInt("extra_sim_index");
                // The extra_sim_inserted flag is passed straight through as restartSim's second
                // argument.
                boolean forceResetState = data.getBoolean("extra_sim_inserted");
                LogHelper.verbose("ActivateService", "mWorkHandler handles MSG_RESET_AND_RESTART_SIM simIndex=" + slot + " inserted=" + forceResetState);
                service.restartSim(slot, forceResetState);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
