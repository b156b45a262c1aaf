package com.miui.cloudservice.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.ShadowSyncManager;
import com.xiaomi.mmslite.xmsf.account.Sims;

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
}
