/*
 * Fallback SmsSender that passes message splitting and sending unchanged to the deprecated
 * android.telephony.gsm SmsManager, which each instance fetches once from getDefault when it is
 * constructed.
 */
package com.xiaomi.mms.utils;

import android.app.PendingIntent;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

class LegacySmsSender extends SmsSender {

    private SmsManager smsManager = SmsManager.getDefault();

    @Override
    public ArrayList<String> divideMessage(String text) {
        return smsManager.divideMessage(text);
    }

    @Override
    public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent) {
        smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }
}
