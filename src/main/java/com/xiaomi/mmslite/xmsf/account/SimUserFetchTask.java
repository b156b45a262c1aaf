/*
 * Waits in the background for one SIM's readiness latch from ActivateService, then on the main
 * thread reports that SIM's user id and activation phone as an EVENT_GET_SIM_USER event with code
 * 0.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

class SimUserFetchTask extends AsyncTask<Void, Void, Void> {
    private final int mSimIndex;
    final ActivateService service;

    SimUserFetchTask(ActivateService service, int simIndex) {
        super();
        this.service = service;
        this.mSimIndex = simIndex;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // simReadyLatches and activateInfos are indexed by the same SIM index, so it must be valid
        // for both lists.
        this.service.awaitLatch((CountDownLatch) this.service.simReadyLatches.get(this.mSimIndex));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Bundle data = new Bundle();
        data.putInt("sim_index", this.mSimIndex);
        // The shared ActivationInfo is read only after awaitLatch returns; these fields can still
        // be null and are put into the Bundle as they are.
        data.putString("sim_user_id", ((ActivationInfo) ActivateService.activateInfos.get(this.mSimIndex)).simUserId);
        data.putString("activate_phone", ((ActivationInfo) ActivateService.activateInfos.get(this.mSimIndex)).activatePhone);
        data.putInt("sim_index", this.mSimIndex);
        this.service.dispatchEventCode(EVENT.EVENT_GET_SIM_USER, 0, data);
    }
}
