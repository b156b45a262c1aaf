/*
 * Checks the saved activation records for one SIM slot while holding that slot's lock. It reads
 * the stored list of activation infos, or a single saved info when the list preference is empty.
 * It then finds the entry whose ICC id matches the slot's current SIM id and puts it into the
 * shared per-slot table only if its pass token still checks out. Every path counts down the slot's
 * ready latch, which releases the tasks waiting on it.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import mifx.miui.msim.manager.TelephonyManagerFactory;

import java.util.ArrayList;
import java.util.List;

class SimActivationCheckTask implements Runnable {
  private final int mSimIndex;
  final ActivateService service;

  SimActivationCheckTask(ActivateService service, int simIndex) {
    this.service = service;
    this.mSimIndex = simIndex;
  }

  @Override
  public void run() {
    synchronized (service.simLocks.get(mSimIndex)) {
      LogHelper.verbose("ActivateService", "checking activate values for sim " + mSimIndex);

      Context context = this.service;
      String activateInfosString = PrefStore.getString(context, "pref_activate_info");
      List<ActivationInfo> infos = new ArrayList<ActivationInfo>();
      if (!TextUtils.isEmpty(activateInfosString)) {
        infos.addAll(ActivateService.parseActivateInfos(activateInfosString));
      } else {
        // Used when the combined preference is empty or missing.
        infos.add(this.service.readSavedActivateInfo());
      }

      String simId = TelephonyManagerFactory.getTelephonyManager(context).getSimId(mSimIndex);

      if (simId != null) {
        boolean found = false;
        for (ActivationInfo info : infos) {
          if (simId.equals(info.simIccId)) {
            if (service.checkPassToken(info.simUserId, info.serviceToken)) {
              ActivateService.activateInfos.set(mSimIndex, info);
              LogHelper.info2("ActivateService", "saved activate info is OK, SIM " + mSimIndex);
            } else {
              LogHelper.warn("ActivateService", "sim pass token expired for sim: " + mSimIndex);
            }

            found = true;
            // Only the first matching entry is considered, even when its token has expired.
            break;
          }
        }

        if (!found) {
          LogHelper.info2("ActivateService",
              "new sim on slot " + mSimIndex + ", sim id: " + mSimIndex);
        }

        // Counting down lets ActivateStatusTask and SimBindTask, which await this latch, go ahead.
        this.service.simReadyLatches.get(mSimIndex).countDown();
      } else {
        this.service.simReadyLatches.get(mSimIndex).countDown();
        LogHelper.verbose("ActivateService", "simId == null for sim " + mSimIndex);
      }
    }
  }
}
