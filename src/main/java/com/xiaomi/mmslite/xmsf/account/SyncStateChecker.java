/*
 * Re-reads the master and per-account sync switches, updates the values cached on
 * AlertSyncService, and resets its alarms when a relevant switch has changed.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.util.Log;

import mifx.miui.account.AccountHelper;

class SyncStateChecker implements Runnable {

    final AlertSyncService alertSyncService;

    SyncStateChecker(AlertSyncService alertSyncService) {
        this.alertSyncService = alertSyncService;
    }

    @Override
    public void run() {
        Account account = AccountHelper.findXiaomiAccount(alertSyncService);
        boolean masterSwitch = alertSyncService.isMasterSyncEnabled();
        // A master-switch change is handled first and ends the check. The sub switch is compared
        // only when the master switch is unchanged and a Xiaomi account exists.
        if (alertSyncService.masterSwitchOn != masterSwitch) {
            alertSyncService.masterSwitchOn = masterSwitch;
            Log.d("AlertSyncService", "sync state observer mMasterSwitch = " + alertSyncService.masterSwitchOn);
            if (account != null) {
                alertSyncService.resetAlarms();
            } else {
                Log.d("AlertSyncService", "sync state observer no xiaomi account");
            }
        } else if (account == null) {
            Log.d("AlertSyncService", "sync state observer no xiaomi account");
        } else {
            boolean subSwitch = alertSyncService.isSubSyncEnabled(account);
            if (alertSyncService.subSwitchOn != subSwitch) {
                alertSyncService.subSwitchOn = subSwitch;
                Log.d("AlertSyncService", "sync state observer mSubSwitch = " + alertSyncService.subSwitchOn);
                // A sub-switch change resets the alarms only while the master switch is on. For
                // example, the sub switch going from false to true with the master off just
                // updates the cached value.
                if (alertSyncService.masterSwitchOn) {
                    alertSyncService.resetAlarms();
                }
            }
        }
    }
}
