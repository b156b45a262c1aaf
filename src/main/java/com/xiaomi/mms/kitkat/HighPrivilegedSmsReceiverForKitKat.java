/*
 * Receives SMS broadcasts, ignores them on Android 4.4 and later unless this app is the default
 * SMS app, processes them through the inherited onReceiveWithPrivilege, then either aborts the
 * broadcast or sends an SMS_DELIVER broadcast depending on the system-priority preference.
 */
package com.xiaomi.mms.kitkat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.util.MmsPreferenceManager;

public class HighPrivilegedSmsReceiverForKitKat extends SmsReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MMS.XXLL", "HighPrivilegedSmsReceiverForKitKat  onReceive  intent=" + intent.toString());
        if (KitKatCompat.isKitKatOrLater() && !KitKatCompat.isDefaultSmsApp(MmsApp.getApplication(),
                MmsApp.getApplication().getPackageName())) {
            // Don't process sms in 4.4 version if not the default sms app
            return;
        }
        onReceiveWithPrivilege(context, intent, true);

        final SharedPreferences pref = MmsPreferenceManager.getMmsSharedPreferences(context);
        boolean isSystemMmsPriority = pref.getBoolean("pref_key_system_mms_priority", true);
        // When the preference is unset it defaults to true, so abortBroadcast stops lower-priority
        // receivers of this ordered broadcast.
        if (isSystemMmsPriority) {
            abortBroadcast();
        } else {
            context.sendBroadcast(new Intent("android.provider.Telephony.SMS_DELIVER"));
        }
    }
}
