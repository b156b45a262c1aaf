package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ServiceProviderConversationListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores a received, unread SMS and returns its thread. */
    static long receive(String address, String body, long date) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", 0);
        Uri uri = app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), values);
        return MessageUtils.getThreadId(app, uri);
    }

    private int unread() {
        Cursor c = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, null, "read=0", null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void listsOnlyTheServiceProvidersThreadsMarksThemReadAndOpensOne() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long bank = receive("95555", "Your card was charged 12.00", 1000L);
        receive("95555", "Your balance is 30.00", 2000L);
        receive("13800138000", "See you at eight", 3000L);

        ServiceProviderConversationListActivity activity =
                Robolectric.buildActivity(ServiceProviderConversationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("95555", ((TextView) row.findViewById(R.id.from)).getText().toString());
        assertEquals("Your balance is 30.00", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.unread_count)).getText().toString());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        activity.findViewById(R.id.mark_as_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unread());

        list.performItemClick(row, list.getHeaderViewsCount(), bank);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bank, opened.getLongExtra("thread_id", 0));
    }
}
