/*
 * Binds one SIM slot's activation to the device's Xiaomi account. The background step waits for
 * the slot's ready latch and requires an account. Under the slot lock it confirms the SIM is
 * activated, then calls the service's bind with the slot's stored phone, user id and security
 * token. The result code is 0 when bound, 4 when binding failed, 3 when not activated and 7 when
 * there is no account; it is dispatched on the main thread with the slot's activation details.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mms.utils.log.LogHelper;
import mifx.miui.account.AccountHelper;

class SimBindTask extends AsyncTask<Void, Void, Integer> {
  private final int mSimIndex;
  final ActivateService service;

  SimBindTask(ActivateService service, int simIndex) {
    this.service = service;
    mSimIndex = simIndex;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    int result;
    service.awaitLatch(service.simReadyLatches.get(mSimIndex));

    Account account = AccountHelper.findXiaomiAccount(this.service);
    if (account == null) {
      LogHelper.warn("ActivateService", "no Xiaomi account on device, failed to bind SIM");
      result = 7;
    } else {
      synchronized (this.service.simLocks.get(mSimIndex)) {
        if (!this.service.isSimActivated(this.mSimIndex)) {
          LogHelper.warn("ActivateService", "sim not activated");
          if (ActivateService.simInsertStates.get(mSimIndex)) {
            // The failure notice goes out only once the slot's latch has reached zero.
            if (service.simReadyLatches.get(mSimIndex).getCount() <= 0) {
              LogHelper.warn("ActivateService", "notify sim not activated");
              this.service.notifyActivateFailed(mSimIndex, account);
            }
          }

          return 3;
        }
      }

      // Read outside the lock, after the activation check has passed.
      ActivationInfo activationInfo = ActivateService.activateInfos.get(this.mSimIndex);
      result = this.service.bindSim(this.mSimIndex, account, activationInfo.activatePhone,
          activationInfo.userId, activationInfo.securityToken) ? 0
          : 4;
    }
    return result;
  }

  @Override
  protected void onPostExecute(Integer result) {
    // Built for every result code, failures included, from whatever info the slot table holds at
    // that moment.
    ActivationInfo activateInfo = ActivateService.activateInfos.get(this.mSimIndex);
    Bundle bundle = new Bundle();
    bundle.putString("activate_phone", activateInfo.activatePhone);
    bundle.putString("phone_ticket", ActivateService.phoneTickets.get(mSimIndex));
    bundle.putString("sim_id", activateInfo.simUserId);
    bundle.putInt("sim_index", this.mSimIndex);
    this.service.dispatchEventCode(EVENT.EVENT_BIND_SIM, result, bundle);
  }
}
