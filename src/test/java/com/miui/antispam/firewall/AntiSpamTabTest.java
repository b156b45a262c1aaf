package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

import ixtavex.android.app.AlertDialogBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamTabTest {
    private static void receiveBlocked(Application app, String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("block_type", 2);
        app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), values);
    }

    @Test
    public void listsBlockedThreadsOpensOneMarksAllReadAndDeletes() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        receiveBlocked(app, "10086", "win a prize");
        receiveBlocked(app, "10086", "win again");
        receiveBlocked(app, "95555", "cheap loan");
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        AntiSpamTab.updateNotification(app);
        assertNotNull(shadowOf(nm).getNotification(798));

        AntiSpamTab tab = Robolectric.buildActivity(AntiSpamTab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SmsBlockLogFragment log = (SmsBlockLogFragment) tab.getFragmentManager().findFragmentById(R.id.picker_container);
        assertEquals(2, log.mAdapter.getCount());
        assertEquals(app.getString(R.string.block_message_number, 3), log.mCountText.getText().toString());

        log.mListView.performItemClick(null, 0, 0);
        assertNotNull(shadowOf(tab).getNextStartedActivity().getLongExtra("thread_id", 0));
        log.mReadAllButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AntiSpamTab.getUnreadCount(app));
        AntiSpamTab.updateNotification(app);
        assertNull(shadowOf(nm).getNotification(798));

        log.mListView.layout(0, 0, 480, 800);
        log.mListView.enterEditMode(0);
        java.lang.reflect.Field mode = com.android.mms.util.EditableListView.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((android.view.ActionMode) mode.get(log.mListView)).getMenu().performIdentifierAction(R.id.keyword_edit_mode_delete, 0);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, log.mAdapter.getCount());
    }
}
