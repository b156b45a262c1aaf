package com.android.mms.autoregistration.ct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mms.utils.log.LogHelper;

/**
 * Sent result of the registration SMS: hands it back to the service, which records the IMSI or
 * sends again.
 */
public class SMSSentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int resultCode = getResultCode();
        LogHelper.verbose("SMSAutoRegistration", "SMSSentReceiver resultCode = " + resultCode);
        Intent result = new Intent(context, CTSMSAutoRegistrationService.class);
        result.setAction(resultCode == Activity.RESULT_OK ? "com.xiaomi.ctsmsautoregistration.SMS_SENT"
                : "com.xiaomi.ctsmsautoregistration.SEND_SMS_FAILED");
        context.startService(result);
    }
}
