/*
 * Keeps AlertSyncService's alarms in step with the Xiaomi account. On a pre-change account
 * broadcast it drops the alarms when the update type is 1 and rebuilds them when it is 2.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class AlertSyncAccountReceiver extends BroadcastReceiver {

    final AlertSyncService alertSyncService;

    AlertSyncAccountReceiver(AlertSyncService alertSyncService) {
        this.alertSyncService = alertSyncService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.d("AlertSyncService", "onReceive intent == null");
            return;
        }
        String action = intent.getAction();
        Log.d("AlertSyncService", "onReceive action = " + action);
        if ("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED".equals(action)) {
            // A missing extra_update_type defaults to -1 and, like any value other than 1 or 2, is
            // ignored.
            int updateType = intent.getIntExtra("extra_update_type", -1);
            if (updateType == 1) {
                Log.d("AlertSyncService", "account remove");
                alertSyncService.removeAlarms();
            } else if (updateType == 2) {
                Log.d("AlertSyncService", "account add");
                alertSyncService.resetAlarms();
            }
        }
    }
}
