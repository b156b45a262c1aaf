package ixtavex.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;

import mifx.miui.preference.RadioButtonPreference;
import mifx.miui.preference.ValuePreference;
import mifx.miui.widget.V6CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePreferenceActivityTest {
    public static class Settings extends BasePreferenceActivity {
        boolean delayedInitRan;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTitle("Display");
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            V6CheckBoxPreference collapse = new V6CheckBoxPreference(this);
            collapse.setKey("pref_key_collapse");
            collapse.setTitle("Collapse notifications");
            screen.addPreference(collapse);
            RadioButtonPreference mode = new RadioButtonPreference(this);
            mode.setKey("pref_key_mode_all");
            mode.setTitle("Block all");
            screen.addPreference(mode);
            ValuePreference account = new ValuePreference(this);
            account.setTitle("Account");
            account.setValue("alice");
            screen.addPreference(account);
            setPreferenceScreen(screen);
        }

        @Override
        protected void onCreateDelay(Bundle savedInstanceState) {
            super.onCreateDelay(savedInstanceState);
            delayedInitRan = true;
        }
    }

    @Test
    public void showsItsTitleStoresAChangeAndBackCloses() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.delayedInitRan);
        assertEquals("Display", ((TextView) settings.findViewById(R.id.title)).getText().toString());

        ListView list = (ListView) settings.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_key_collapse", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_key_mode_all", false));
        assertEquals("alice", ((TextView) list.getChildAt(2).findViewById(R.id.value)).getText().toString());

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }
}
