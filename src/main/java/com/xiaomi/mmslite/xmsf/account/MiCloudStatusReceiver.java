/*
 * Drives MiCloudStatusService's alarm and notification from account and connectivity broadcasts.
 * Update type 1 stops the alarm and clears the notification. Update type 2 clears the stored
 * timestamps and restarts the alarm. A connected network re-initialises the alarm.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;

class MiCloudStatusReceiver extends BroadcastReceiver {

    final MiCloudStatusService statusService;

    MiCloudStatusReceiver(MiCloudStatusService statusService) {
        this.statusService = statusService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d("MiCloudStatusService", "receiver action = " + action);
            if ("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED".equals(action)) {
                // Values other than 1 and 2, including the -1 default for a missing extra, change
                // nothing.
                int update = intent.getIntExtra("extra_update_type", -1);
                if (update == 1) {
                    statusService.stopAlarm();
                    statusService.cancelNotification();
                } else if (update == 2) {
                    // The three last-time prefs are zeroed before restartAlarm runs, so none of
                    // the timestamps stored before the account change remain.
                    PrefStore.putLong(statusService.mContext, "pref_full_last_time", 0L);
                    PrefStore.putLong(statusService.mContext, "pref_low_last_time", 0L);
                    PrefStore.putLong(statusService.mContext, "pref_show_warn_low_storage_last_time", 0L);
                    statusService.restartAlarm();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // If there is no active network, or the active one is not connected, the alarm is
                // left alone.
                if (info != null && info.isConnected()) {
                    statusService.initAlarm();
                }
            }
        }
    }
}
