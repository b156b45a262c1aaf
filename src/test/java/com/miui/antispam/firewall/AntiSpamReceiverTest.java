package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import mifx.miui.provider.MmsLiteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamReceiverTest {
    @Test
    public void quietHoursSwitchOnAndOffByTheirAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        MmsLiteSettings.setAutoTimerEnabled(app, true);
        MmsLiteSettings.setQuietStartTime(app, 22 * 60);
        MmsLiteSettings.setQuietEndTime(app, 7 * 60);
        app.sendBroadcast(new Intent("com.miui.mmslite.FIRST_START_BOOT_COMPLETE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent("com.miui.antispam.AUTO_TIME_TURN_ON").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MmsLiteSettings.isQuietModeEnabled(app));
        assertNotNull(shadowOf(nm).getNotification(799));
        app.sendBroadcast(new Intent("com.miui.antispam.AUTO_TIME_TURN_OFF").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MmsLiteSettings.isQuietModeEnabled(app));
        assertNull(shadowOf(nm).getNotification(799));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }
}
