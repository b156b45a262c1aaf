package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void theSimCardChoiceOpensTheChosenCardsMessages() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // As the multi-card settings open it for their "manage SIM messages" entry.
        Intent choice = new Intent(app, SelectCardPreferenceActivity.class)
                .putExtra("preference", "pref_key_manage_sim_messages");
        SelectCardPreferenceActivity cards =
                Robolectric.buildActivity(SelectCardPreferenceActivity.class, choice).setup().get();

        assertNull(cards.findPreference("pref_key_sim2"));
        cards.findPreference("pref_key_sim1").performClick(cards.getPreferenceScreen());
        Intent messages = shadowOf(cards).getNextStartedActivity();
        assertEquals(ManageSimMessages.class.getName(), messages.getComponent().getClassName());
        assertEquals(0, messages.getIntExtra("Slot_id", -1));
    }
}
