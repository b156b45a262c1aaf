package com.miui.antispam.firewall.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceFragment;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.antispam.firewall.AddAntiSpam;
import com.miui.antispam.firewall.AntiSpamSettings;
import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mifx.miui.provider.Blacklist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    private static List<String> numbers() {
        List<String> result = new ArrayList<String>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Blacklist.CONTENT_URI, null,
                null, null, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(1));
        }
        cursor.close();
        Collections.sort(result);
        return result;
    }

    /** Runs the activity the last one started, as the system would. */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void save(Activity addScreen, String number) {
        assertTrue(addScreen.getActionBar().getCustomView().isShown());
        ((EditText) addScreen.findViewById(R.id.label)).setText(number);
        addScreen.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
        next(addScreen);
    }

    private static void clickItem(String label) {
        AlertDialogBase menu = (AlertDialogBase) ShadowDialog.getLatestDialog();
        int which = java.util.Arrays.asList(menu.getItems()).indexOf(label);
        shadowOf(menu.getListView()).performItemClick(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsByHandAndByPrefixEditsRemovesOneAndManyAndImportsPickedNumbers() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Intent firewall = new Intent("android.intent.action.MMSLITE_SET_FIREWALL").setPackage(app.getPackageName());
        Activity settings = Robolectric.buildActivity(AntiSpamSettings.class, firewall).setup().get();
        ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container))
                .getPreferenceScreen().onItemClick(null, null, 1, 0);
        BlackListActivity list = (BlackListActivity) next(settings);
        shadowOf(list).clickMenuItem(100);
        shadowOf(((AlertDialogBase) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        save(next(list), "10086");
        save(Robolectric.buildActivity(AddBlackList.class,
                new Intent(app, AddBlackList.class).putExtra(AddAntiSpam.extraIsAddComplete, true)).setup().get(), "138");
        AddBlackList empty = Robolectric.buildActivity(AddBlackList.class).setup().get();
        empty.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertEquals(java.util.Arrays.asList("10086", "138*"), numbers());

        list.onItemClick(null, null, 0, 0);
        clickItem(app.getString(R.string.menu_edit));
        Activity edit = next(list);
        ((EditText) edit.findViewById(R.id.label)).setText("10010");
        edit.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
        assertEquals(java.util.Arrays.asList("10010", "138*"), numbers());

        list.onItemClick(null, null, 1, 0);
        clickItem(app.getString(R.string.menu_bl_remove));
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("10010"), numbers());

        Intent picked = new Intent().putExtra("com.android.contacts.extra.PHONE_URIS",
                new Parcelable[]{Uri.parse("tel:95555"), Uri.parse("tel:95588")});
        list.onActivityResult(1006, Activity.RESULT_OK, picked);
        next(list);
        assertEquals(java.util.Arrays.asList("10010", "95555", "95588"), numbers());

        ContentValues starred = new ContentValues();
        starred.put("number", "***5678");
        starred.put("notes", "Bank");
        app.getContentResolver().insert(Blacklist.CONTENT_URI, starred);
        shadowOf(Looper.getMainLooper()).idle();
        list.onItemClick(null, null, 3, 0);
        clickItem(app.getString(R.string.menu_edit));
        Activity starredEdit = next(list);
        assertEquals(View.GONE, starredEdit.findViewById(R.id.label).getVisibility());
        assertEquals("Bank", ((TextView) starredEdit.findViewById(R.id.citi)).getText().toString());

        list.listView.enterEditMode(0);
        list.listView.performItemClick(null, 1, 0);
        ActionMode mode = (ActionMode) ReflectionHelpers.getField(list.listView, "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.keyword_edit_mode_delete, 0);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && numbers().size() > 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(java.util.Arrays.asList("***5678", "95588"), numbers());
    }
}
