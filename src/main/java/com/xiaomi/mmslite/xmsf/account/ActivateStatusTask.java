/*
 * Reports one SIM slot's activation state. It waits off the main thread for that slot's ready
 * latch, then on the main thread turns the service's state into a status code and dispatches it
 * with the slot index.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.AsyncTask;
import android.os.Bundle;

class ActivateStatusTask extends AsyncTask<Void, Void, Void> {
  private final int mSimIndex;
  final ActivateService service;

  ActivateStatusTask(ActivateService service, int simIndex) {
    this.service = service;
    this.mSimIndex = simIndex;
  }

  @Override
  protected Void doInBackground(Void... params) {
    this.service.awaitLatch(this.service.simReadyLatches.get(mSimIndex));
    return null;
  }

  @Override
  protected void onPostExecute(Void nothing) {
    // The checks run in priority order: activated gives 2, a stored password gives 4, a set flag
    // gives 1, and anything else gives 3.
    int status = this.service.isSimActivated(mSimIndex) ? 2
        : ActivateService.simPasswords.get(mSimIndex) != null
            ? 4
            : ActivateService.isSimFlagSet(mSimIndex) ? 1
                : 3;

    Bundle result = new Bundle();
    result.putInt("activate_status", status);
    result.putInt("sim_index", this.mSimIndex);

    this.service.dispatchEventCode(EVENT.EVENT_GET_ACTIVATE_STATUS,
        0, result);
  }
}
