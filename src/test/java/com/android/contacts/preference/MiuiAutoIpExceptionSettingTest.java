package com.android.contacts.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import com.android.contacts.SystemProvider;

import ixtavex.android.app.ActionBarButtons;
import ixtavex.android.app.AlertDialogBase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MiuiAutoIpExceptionSettingTest {
    @Test
    public void addsPickedNumbersAndDeletesCheckedOnes() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/data", new String[] {"data1", "display_name"}, new Object[] {"13900139000", "Bob Wu"});
        MiuiAutoIpExceptionSetting setting = Robolectric.buildActivity(MiuiAutoIpExceptionSetting.class).setup().get();
        assertEquals("Not set", MiuiAutoIpExceptionSetting.getSummary(setting));

        shadowOf(setting).clickMenuItem(1);
        Intent pick = shadowOf(setting).getNextStartedActivity();
        assertEquals("com.miui.mmslite.contacts.action.GET_MULTIPLE_PHONES", pick.getAction());
        Intent picked = new Intent().putExtra("com.android.contacts.extra.PHONE_URIS",
                new Parcelable[] {Uri.parse("tel:13800138000"), Uri.parse("content://com.android.contacts/data/12")});
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) setting.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertTrue(MiuiAutoIpExceptionSetting.contains(setting, "13900139000"));
        assertTrue(MiuiAutoIpExceptionSetting.getSummary(setting).endsWith(" (2 numbers)"));

        String removed = (String) ((Map<?, ?>) list.getItemAtPosition(0)).get("number");
        String kept = removed.equals("13800138000") ? "13900139000" : "13800138000";
        list.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ActionBarButtons.find(setting.getWindow().getDecorView(), "Remove").performClick());
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getCount());
        assertFalse(MiuiAutoIpExceptionSetting.contains(setting, removed));
        assertTrue(MiuiAutoIpExceptionSetting.contains(setting, kept));
    }
}
