/*
 * Forwards the acknowledgement broadcast to CTSMSAutoRegistrationService by retargeting the same
 * intent, so its action and pdu extra reach handleAckSMS; broadcasts with other actions are
 * ignored.
 */
package com.android.mms.autoregistration.ct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mms.utils.log.LogHelper;

/**
 * Receive CT server ACK SMS
 * and do further registration process
 */
public class SMSAckReceiver extends BroadcastReceiver {
    /**
     * Must match the action the service tests in onStartCommand.
     */
    public final static String ACTION_ACK_RECEIVED = "com.xiaomi.CTSMSAutoRegistration_ACK_RECEIVED";
    public void onReceive(Context context, Intent intent) {
        LogHelper.verbose("SMSAutoRegistration", "SMSAckReceiver onReceive");
        String action = intent.getAction();
        if (ACTION_ACK_RECEIVED.equals(action)) {
            intent.setClass(context, CTSMSAutoRegistrationService.class);
            context.startService(intent);
        }

    }

}
