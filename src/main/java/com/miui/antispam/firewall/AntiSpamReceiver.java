/*
 * Maps broadcast actions to anti-spam work. Boot and the app's first-start action call
 * MessageTextUtils.onBootCompleted, and the auto-time on and off actions switch quiet mode in
 * settings and then notify MessageTextUtils. The boot and timer actions do nothing unless the auto
 * timer setting is on. Firewall updates refresh the AntiSpamTab notification, and the quiet-mode
 * notification action passes on its enable extra, which defaults to false.
 */
package com.miui.antispam.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mifx.miui.provider.MmsLiteSettings;

public class AntiSpamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("AntiSpamReceiver", "Receive action: " + action);
        if ("android.intent.action.BOOT_COMPLETED".equals(action) || "com.miui.mmslite.FIRST_START_BOOT_COMPLETE".equals(action)) {
            if (MmsLiteSettings.isAutoTimerEnabled(context)) {
                MessageTextUtils.onBootCompleted(context);
            }
        } else if ("com.miui.antispam.AUTO_TIME_TURN_ON".equals(action)) {
            if (MmsLiteSettings.isAutoTimerEnabled(context)) {
                // The setting is written before the callback, so it already holds the new state
                // when onQuietModeTurnedOn runs.
                MmsLiteSettings.setQuietModeEnabled(context, true);
                MessageTextUtils.onQuietModeTurnedOn(context);
            }
        } else if ("com.miui.antispam.AUTO_TIME_TURN_OFF".equals(action)) {
            if (MmsLiteSettings.isAutoTimerEnabled(context)) {
                MmsLiteSettings.setQuietModeEnabled(context, false);
                MessageTextUtils.onQuietModeTurnedOff(context);
            }
        } else if ("android.intent.action.FIREWALL_UPDATED".equals(action)) {
            AntiSpamTab.updateNotification(context);
        } else if ("miui.intent.action.MMSLITE_QUIET_MODE_NOTIFICATION".equals(action)) {
            MessageTextUtils.updateQuietModeNotification(context, intent.getBooleanExtra("miui.intent.extra.QUIET_MODE_ENABLE", false));
        }
    }
}
