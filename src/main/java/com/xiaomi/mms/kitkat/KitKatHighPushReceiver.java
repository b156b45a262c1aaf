/*
 * Handles incoming push broadcasts: when reverse MMS sync is off, the system-priority preference
 * is on and this app is the default SMS app, it processes the push and aborts the broadcast if
 * processing reports success.
 */
package com.xiaomi.mms.kitkat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.mms.MmsApp;
import com.android.mms.transaction.PushReceiver;
import com.android.mms.util.MmsPreferenceManager;

public class KitKatHighPushReceiver extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MmsApp.shouldApplyReverseMmsSync()) {
            // in reverse sync we do nothing here
            return;
        } else {
            // mms priority default as true
            final SharedPreferences pref = MmsPreferenceManager.getMmsSharedPreferences(context);
            boolean isSystemMmsPriority = pref.getBoolean("pref_key_system_mms_priority", true);
            if (isSystemMmsPriority) {
                if (KitKatCompat.isDefaultSmsApp(context, MmsApp.getApplication().getPackageName())) {
                    // When processReceive returns false the broadcast continues on to other
                    // receivers.
                    if (processReceive(context, intent)) {
                        abortBroadcast();
                    }
                }
            }
        }
    }
}
