package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.contacts.SystemProvider;
import com.android.contacts.util.NickNameUtils;
import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NickNameEditActivityTest {
    private static String nicknameShown(ListView list) {
        shadowOf(list).populateItems();
        return ((EditText) list.getChildAt(0).findViewById(R.id.nick_name)).getText().toString();
    }

    private static void chooseMode(NickNameEditActivity activity, int index) {
        activity.findViewById(R.id.nickname_type).performClick();
        AlertDialogBase dialog = (AlertDialogBase) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).populateItems();
        shadowOf(dialog.getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fillsNicknamesByModeAndStoresThem() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/data", new String[] {"contact_id", "display_name"}, new Object[] {1L, "张伟"});
        SystemProvider.answer("/contacts/1/entities", new String[] {"mimetype", "data1", "data3", "data4"},
                new Object[] {"vnd.android.cursor.item/name", "张伟", "张", null},
                new Object[] {"vnd.android.cursor.item/organization", "小米", null, "工程师"});
        Intent picked = new Intent().putExtra("numbers", new String[] {"13800138000"}).putExtra("names", new String[] {"张伟"});
        NickNameEditActivity activity = Robolectric.buildActivity(NickNameEditActivity.class, picked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.contact_list);
        assertEquals("张伟", nicknameShown(list));

        // Automatic: the family name and the short form of the job title.
        chooseMode(activity, 1);
        assertEquals("张工", nicknameShown(list));

        activity.getWindow().getDecorView().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张工", NickNameUtils.getNickNameFromDB(activity, "13800138000"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
