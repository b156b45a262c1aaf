/*
 * Sends multipart SMS through a nine-argument SmsManager.sendMultipartTextMessage overload found
 * by reflection, filling the extra arguments with fixed values.
 */
package com.xiaomi.mms.utils;

import android.app.PendingIntent;

import java.lang.reflect.Method;
import java.util.ArrayList;

class ReflectiveMultipartSender extends SmsSenderImpl {
    private static Method sendMethod = null;

    static {
        try {
            // The lookup runs once at class load. If the overload is missing, the thrown
            // RuntimeException makes class initialization fail, and the class cannot be used.
            sendMethod = Class.forName("android.telephony.SmsManager").getMethod("sendMultipartTextMessage", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    ReflectiveMultipartSender() {
    }

    @Override
    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        try {
            // Invokes the overload on the inherited smsManager with false and three zeros as the
            // extra arguments. Any reflective failure is rethrown unchecked.
            sendMethod.invoke(this.smsManager, new Object[]{destinationAddress, scAddress, parts, sentIntents, deliveryIntents, Boolean.valueOf(false), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
