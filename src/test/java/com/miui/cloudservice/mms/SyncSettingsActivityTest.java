package com.miui.cloudservice.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.android.mms.ui.UserExperiencePrefActivity;
import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.ShadowSyncManager;
import com.xiaomi.mmslite.xmsf.account.Sims;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudSettingsActivity;

import mifx.miui.net.CloudClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class SyncSettingsActivityTest {
    private static final Account ACCOUNT = new Account("42", "com.xiaomi");
    private static final String SMS = "com.xiaomi.mms.providers.SmsProvider";

    private static void switchOff(Class<? extends PreferenceActivity> screen, String authority, String key)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver.setIsSyncable(ACCOUNT, authority, 1);
        ContentResolver.setSyncAutomatically(ACCOUNT, authority, true);
        PreferenceActivity activity = Robolectric.buildActivity(screen, new Intent().setClassName(app, screen.getName())
                .putExtra("authority", authority).putExtra("account", ACCOUNT)).setup().get();
        PreferenceScreen preferences = activity.getPreferenceScreen();
        Preference main = preferences.findPreference(key);
        // The switch stays disabled until the activation status comes back from the cloud manager.
        Await.until("the activation status", main::isEnabled);
        ReflectionHelpers.callInstanceMethod(Preference.class, main, "performClick",
                ClassParameter.from(PreferenceScreen.class, preferences));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ContentResolver.getSyncAutomatically(ACCOUNT, authority));
        assertEquals(0, ContentResolver.getIsSyncable(ACCOUNT, authority));
    }

    @Test
    public void turningTheSwitchOffStopsTheAccountsSyncOnBothScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(ACCOUNT, null, null);
        ContentResolver.setMasterSyncAutomatically(true);
        Sims.insert(app);
        Sims.bindCloudManager(app);
        switchOff(FinanceSyncSettingsActivity.class, "com.xiaomi.mms.providers.FinanceProvider", "pref_key_sync_finance");
        switchOff(MmsSyncSettingsActivity.class, "com.xiaomi.mms.providers.SmsProvider", "pref_key_sync_sms");
    }

    /** The screen that the intent resolves to, opened with it. */
    private static Activity open(Intent intent) throws Exception {
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void theSettingsEntriesAndTheActivationFailedNotificationOpenTheScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(ACCOUNT, null, null);
        AccountManager.get(app).setUserData(ACCOUNT, "extra_account_activated", "true");
        ContentResolver.setSyncAutomatically(ACCOUNT, SMS, true);
        ContentResolver.setMasterSyncAutomatically(true);
        MiCloudSettingsActivity cloud = Robolectric.buildActivity(MiCloudSettingsActivity.class).setup().get();
        PreferenceFragment entries = (PreferenceFragment) cloud.getFragmentManager().findFragmentById(android.R.id.content);
        entries.findPreference(SMS).performClick(entries.getPreferenceScreen());
        assertTrue(open(shadowOf(cloud).getNextStartedActivity()) instanceof MmsSyncSettingsActivity);

        UserExperiencePrefActivity plan = Robolectric.buildActivity(UserExperiencePrefActivity.class).setup().get();
        PreferenceFragment planEntries = (PreferenceFragment) plan.getFragmentManager().findFragmentById(R.id.fragment_container);
        planEntries.findPreference("com.xiaomi.mms.providers.FinanceProvider").performClick(planEntries.getPreferenceScreen());
        assertTrue(open(shadowOf(plan).getNextStartedActivity()) instanceof FinanceSyncSettingsActivity);

        Sims.insert(app);
        Sims.bindCloudManager(app);
        CloudClient.getInstance(app).getActivatedPhoneNumber(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the activation-failed notification", () -> shadowOf(notifications).getNotification(268435457) != null);
        Activity screen = open(shadowOf(shadowOf(notifications).getNotification(268435457).contentIntent).getSavedIntent());
        assertTrue(screen instanceof MmsSyncSettingsActivity);
        Await.until("the reactivate dialog", () -> screen.getFragmentManager().findFragmentByTag("ReactivateDialog") != null);
    }
}
