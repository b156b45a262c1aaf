package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.EditText;

import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mifx.miui.provider.FilterDataUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class KeywordListActivityTest {
    private static void submit(String text) {
        AlertDialogBase dialog = (AlertDialogBase) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> keywords(KeywordListActivity activity) {
        List<String> result = new ArrayList<String>();
        Cursor cursor = activity.getContentResolver().query(FilterDataUris.CONTENT_URI, new String[]{"data"}, null,
                null, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        Collections.sort(result);
        return result;
    }

    private static void actionItem(EditableListView list, int id) throws Exception {
        java.lang.reflect.Field field = EditableListView.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(list)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsSeveralAtOnceEditsOneAndDeletesMany() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        KeywordListActivity activity = Robolectric.buildActivity(KeywordListActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(1);
        submit("win, prize，loan, win");
        assertEquals(Arrays.asList("loan", "prize", "win"), keywords(activity));
        assertEquals(3, activity.mAdapter.getCount());

        EditableListView list = activity.mListView;
        list.layout(0, 0, 480, 800);
        List<String> expected = keywords(activity);
        expected.remove(((Cursor) activity.mAdapter.getItem(0)).getString(1));
        expected.add("offer");
        Collections.sort(expected);
        list.enterEditMode(0);
        actionItem(list, R.id.keyword_edit_mode_edit);
        submit("offer");
        assertEquals(expected, keywords(activity));

        String kept = ((Cursor) activity.mAdapter.getItem(2)).getString(1);
        list.enterEditMode(0);
        list.performItemClick(null, 1, 0);
        actionItem(list, R.id.keyword_edit_mode_delete);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(kept), keywords(activity));
    }
}
