package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class UserInterfacePreferenceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aChosenDateTypeIsStoredShownAndUsedForTheListDates() {
        // The app's clock, which the framework's date helpers read.
        long now = ShadowSystem.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        assertFalse(MessageUtils.getRelativeTimeStamp(app, now).contains(year));

        UserInterfacePreferenceActivity activity =
                Robolectric.buildActivity(UserInterfacePreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Preference dateType = activity.findPreference("pref_key_date_type");
        dateType.performClick(activity.getPreferenceScreen());
        ListView choices = ((AlertDialogBase) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", MmsPreferenceManager.getMmsSharedPreferences(app).getString("pref_key_date_type", null));
        assertEquals(app.getResources().getStringArray(R.array.entries_date_type)[1], dateType.getSummary());
        assertTrue(MessageUtils.getRelativeTimeStamp(app, now).contains(year));
    }
}
