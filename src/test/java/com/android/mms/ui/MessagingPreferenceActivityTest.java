package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingPreferenceActivityTest {
    @Test
    public void eachEntryOpensItsSettingsScreen() {
        MessagingPreferenceActivity activity = Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen root = activity.getPreferenceScreen();
        String[] screens = {"NotifyPreferenceActivity", "UserInterfacePreferenceActivity",
                "UserExperiencePrefActivity", "MxDeliveryReportPreferenceActivity",
                "MsimSimCardSettingPreferenceActivity", "MessagingAdvancedPreferenceActivity"};
        assertEquals(screens.length, root.getPreferenceCount());
        for (int i = 0; i < screens.length; i++) {
            root.getPreference(i).performClick(root);
            assertEquals("com.android.mms.ui." + screens[i],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
