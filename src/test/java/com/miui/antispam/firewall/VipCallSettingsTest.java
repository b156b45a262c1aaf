package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mifx.miui.provider.WhitelistProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VipCallSettingsTest {
    private static List<String> whitelist() {
        List<String> result = new ArrayList<String>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(WhitelistProvider.CONTENT_URI,
                new String[]{"number"}, null, null, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /** Runs the activity the last one started, as the system would. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static PreferenceScreen screen(Activity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container))
                .getPreferenceScreen();
    }

    @Test
    public void addsNumbersToTheCustomListByHandAndDeletesOne() throws ClassNotFoundException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VipCallSettings settings = Robolectric.buildActivity(VipCallSettings.class).setup().get();
        screen(settings).onItemClick(null, null, 1, 0);
        screen(settings).onItemClick(null, null, 3, 0);
        Activity add = next(settings);
        assertTrue(add.getActionBar().getCustomView().isShown());
        ((EditText) add.findViewById(R.id.label)).setText("10086");
        add.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
        next(add);
        assertEquals(Arrays.asList("10086"), whitelist());

        screen(settings).onItemClick(null, null, 3, 0);
        Activity empty = next(settings);
        empty.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());

        VipCallSettings shown = Robolectric.buildActivity(VipCallSettings.class).setup().get();
        PreferenceGroup custom = (PreferenceGroup) screen(shown).getPreference(2);
        VipCallPreference entry = (VipCallPreference) custom.getPreference(1);
        assertEquals("10086", entry.getTitle().toString());
        entry.getView(null, null).findViewById(R.id.delete_btn).performClick();
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, whitelist().size());
        assertEquals(1, custom.getPreferenceCount());
    }
}
