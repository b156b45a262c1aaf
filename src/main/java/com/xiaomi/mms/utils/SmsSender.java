/*
 * Abstract API for splitting and sending SMS, with a shared instance created on first use.
 * getInstance tries ReflectiveMultipartSender, then SmsSenderImpl, then LegacySmsSender, and keeps
 * the first one constructed without throwing. Catching Throwable also covers Errors such as
 * missing classes.
 */
package com.xiaomi.mms.utils;

import android.app.PendingIntent;

import java.util.ArrayList;

public abstract class SmsSender {

    private static SmsSender instance;

    public static SmsSender getInstance() {
        if (instance == null) {
            try {
                instance = new ReflectiveMultipartSender();
            } catch (Throwable e) {
                try {
                    instance = new SmsSenderImpl();
                } catch (Throwable e1) {
                    instance = new LegacySmsSender();
                }
            }
        }
        return instance;
    }

    public abstract ArrayList<String> divideMessage(String text);

    public abstract void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent);
}
