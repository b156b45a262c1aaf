package com.android.mms.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.mms.ui.MessageUtils;

/**
 * Posts the new-message notification and alerts with it again, two minutes apart, as many times
 * in all as the repeat setting asks, until the notification is cancelled.
 */
public class Reminder {
    static final int NOTIFICATION_ID = 123;
    static final long INTERVAL = 2 * 60 * 1000L;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Runnable sRepeat;

    public static synchronized void newNotification(final Context context, final Notification notification) {
        cancelReminder(context);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
        final int[] left = {Integer.parseInt(MessageUtils.getNotificationRingToneRepeat(
                MmsPreferenceManager.getMmsSharedPreferences(context))) - 1};
        sRepeat = new Runnable() {
            @Override
            public void run() {
                if (left[0]-- > 0) {
                    manager.notify(NOTIFICATION_ID, notification);
                    sHandler.postDelayed(this, INTERVAL);
                }
            }
        };
        sHandler.postDelayed(sRepeat, INTERVAL);
    }

    public static synchronized void cancelReminder(Context context) {
        if (sRepeat != null) {
            sHandler.removeCallbacks(sRepeat);
            sRepeat = null;
        }
    }
}
