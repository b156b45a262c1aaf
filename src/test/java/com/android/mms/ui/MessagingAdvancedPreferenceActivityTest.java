package com.android.mms.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import mifx.miui.msim.SimIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingAdvancedPreferenceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSimSettingsComeBackWhenASimIsInserted() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MessagingAdvancedPreferenceActivity activity =
                Robolectric.buildActivity(MessagingAdvancedPreferenceActivity.class).setup().get();
        assertNull(activity.findPreference("pref_key_manage_sim_messages"));

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent(SimIntents.simStateChangedAction));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findPreference("pref_key_manage_sim_messages"));
        assertNotNull(activity.findPreference("pref_key_edit_sim_smsc_address"));
    }
}
