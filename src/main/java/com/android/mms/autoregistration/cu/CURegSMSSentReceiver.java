/*
 * Handles the broadcast that reports whether the registration data SMS was sent. When the send
 * succeeded and the action matches, it reads the current subscriber IMSI and stores it through
 * Data. Any other result code, or a null intent, is only logged.
 */
package com.android.mms.autoregistration.cu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.mms.autoregistration.Data;
import com.xiaomi.mms.utils.log.LogHelper;

public class CURegSMSSentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one set for the sent PendingIntent; anything but RESULT_OK means
        // the SMS did not go out.
        final int getResultCode = getResultCode();
        LogHelper.v("SMSAutoRegistration", "receive " + intent + " resultCode = "
                + getResultCode);
        if ((intent == null) || (getResultCode != Activity.RESULT_OK)) {
            LogHelper.v("SMSAutoRegistration", "Registration failed");
            return;
        }
        // Reaching this line already implies RESULT_OK, so only the action check decides whether
        // the IMSI is stored.
        if ((getResultCode == Activity.RESULT_OK)
                && "com.xiaomi.CUSMSAutoRegistration_SMS_SENT".equals(intent.getAction())) {
            TelephonyManager mTeleMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = mTeleMgr.getSubscriberId();
            Data mData = new Data(context);
            mData.setImsi(imsi);
        }
    }

}
