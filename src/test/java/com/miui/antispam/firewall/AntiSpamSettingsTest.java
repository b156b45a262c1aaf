package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;

import com.miui.mmslite.R;

import mifx.miui.provider.MmsLiteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamSettingsTest {
    private static PreferenceGroup screen(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container))
                .getPreferenceScreen();
    }

    private static void click(PreferenceGroup group, int index) {
        android.preference.Preference preference = group.getPreference(index);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            java.lang.reflect.Method performClick = android.preference.Preference.class.getDeclaredMethod(
                    "performClick", android.preference.PreferenceScreen.class);
            performClick.setAccessible(true);
            performClick.invoke(preference, (Object) null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachSettingsScreenStoresItsChoice() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo entry = app.getPackageManager().resolveActivity(
                new Intent("android.intent.action.MMSLITE_SET_FIREWALL").setPackage(app.getPackageName()), 0);
        assertEquals(AntiSpamSettings.class.getName(), entry.activityInfo.name);
        PreferenceGroup settings = screen(AntiSpamSettings.class);
        click(settings, 5);
        assertTrue(MmsLiteSettings.isUnknownSmsFilterEnabled(app));

        PreferenceGroup blacklist = screen(BlackListBlockSettings.class);
        click((PreferenceGroup) blacklist.getPreference(1), 1);
        assertEquals(1, MmsLiteSettings.getBlacklistSmsAction(app));

        PreferenceGroup vip = screen(VipCallSettings.class);
        click(vip, 1);
        assertEquals(1, MmsLiteSettings.getVipList(app));

        AutoTimeSettings quiet = Robolectric.buildActivity(AutoTimeSettings.class).setup().get();
        quiet.onTimeChanged(null, 21, 30);
        quiet.onBackPressed();
        assertEquals(21 * 60 + 30, MmsLiteSettings.getQuietStartTime(app));
    }
}
