/*
 * Posts or cancels status-bar notifications; showNotification builds an auto-cancelling
 * notification that opens the given intent and, through the shared lastNotifyTime, adds sound,
 * vibration and a green LED only when more than five seconds have passed since the last alerting
 * notification.
 */
package com.xiaomi.mms.gray.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {

    /**
     * Time of the last alerting notification, shared by all calls; starting at zero makes the
     * first call alert.
     */
    private static long lastNotifyTime = 0L;

    public static void showNotification(Intent intent, Context context,
            CharSequence tickerText, CharSequence title, CharSequence text, boolean sound,
            boolean vibrate, int notifyId, int iconId) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras with the new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, text, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        long currentTime = System.currentTimeMillis();

        // sound, vibration and lights at most once every 5 seconds
        if (currentTime - lastNotifyTime > 5000L) {
            if (sound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 7;
            notification.ledOffMS = 15000;
            lastNotifyTime = currentTime;
        }
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notifyId, notification);
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }
}
