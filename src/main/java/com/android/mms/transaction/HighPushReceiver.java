/*
 * Handles new-MMS push broadcasts only while the system-priority preference is on. The broadcast
 * is aborted only when processReceive reports true. setEnabled turns this receiver component on or
 * off at runtime.
 */
package com.android.mms.transaction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.mms.util.MmsPreferenceManager;

/**
 * Broadcast receiver that handles a new MMS notification.
 */
public class HighPushReceiver extends PushReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference defaults to true, so an unset preference still lets this receiver act.
        if (MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_system_mms_priority", true)) {
            if (processReceive(context, intent)) {
                abortBroadcast();
            }
        }
    }

    public static void setEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, HighPushReceiver.class);
        // DONT_KILL_APP keeps the app process alive while the component state changes.
        pm.setComponentEnabledSetting(component,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
