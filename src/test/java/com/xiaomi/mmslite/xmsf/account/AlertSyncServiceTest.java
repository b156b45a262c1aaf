package com.xiaomi.mmslite.xmsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudAlertSyncActivity;

import ixtavex.android.app.AlertDialogBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class AlertSyncServiceTest {
    private static final String SMS = "com.xiaomi.mms.providers.SmsProvider";

    private static Account addAccount(Context context) {
        Account account = new Account("10000", "com.xiaomi");
        Bundle data = new Bundle();
        data.putString("extra_account_activated", "true");
        AccountManager.get(context).addAccountExplicitly(account, null, data);
        return account;
    }

    @Test
    public void syncOffPastTheReminderNotifiesAndTheAlertTurnsSyncBackOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = addAccount(app);
        ContentResolver.setMasterSyncAutomatically(false);
        // The reminder set when sync went off 15 days ago fell due yesterday.
        PrefStore.putLong(app, "pref_master_alert_time", System.currentTimeMillis() - 86400000L);

        Robolectric.buildService(AlertSyncService.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(notifications).getNotification(201);
        }
        assertEquals("Sync has been off for 15 days", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent alert = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MiCloudAlertSyncActivity.class, alert).setup();
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(ContentResolver.getSyncAutomatically(account, SMS));
    }

    @Test
    public void resumeSyncRequestsTheSyncNamed() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = addAccount(app);
        Intent intent = new Intent(app, ResumeSyncBroadcastReceiver.class)
                .putExtra("account", account).putExtra("authority", SMS);
        new ResumeSyncBroadcastReceiver().onReceive(app, intent);
        assertEquals(1, ShadowContentResolver.getStatus(account, SMS).syncRequests);
    }
}
