package com.xiaomi.mms.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.common.library.ThreadPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MergeMmsSmsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SystemMessageStore.install();
    }

    private Uri insert(String uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        return app.getContentResolver().insert(Uri.parse(uri), values);
    }

    /**
     * Runs the merge that the observers' change started; returns the app store's first value once
     * the merge handler and the unread-SMS task on pool 1 are done, so that none of their provider
     * queries outlives the test (Robolectric would bind the providers it creates then to this
     * test's application, and the next test would inherit them).
     */
    private String mergeAndRead(Uri appUri, String column) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent merge = shadowOf(app).getNextStartedService();
        assertEquals(MergeMmsSmsService.class.getName(), merge.getComponent().getClassName());
        MergeMmsSmsService service = Robolectric.buildService(MergeMmsSmsService.class, merge).create().startCommand(0, 1).get();
        ThreadPoolExecutor unreadMerge = (ThreadPoolExecutor) ThreadPool.getExecutor(1);
        String value = null;
        for (int i = 0; i < 500 && (value == null || service.mLastTime == 0 || unreadMerge.getActiveCount() > 0); i++) {
            Thread.sleep(10);
            Cursor c = app.getContentResolver().query(appUri, new String[] {column}, null, null, null);
            value = c.moveToFirst() ? c.getString(0) : null;
            c.close();
        }
        return value;
    }

    @Test
    public void aNewSmsInTheSystemStoreIsMergedIntoTheAppsStore() throws Exception {
        insert("content://sms", "thread_id", 1, "address", "13800138000", "body", "On my way", "type", 1, "date", 5000L);
        assertEquals("On my way", mergeAndRead(SmsProviderContract.CONTENT_URI, "body"));
    }

    @Test
    public void onADeviceThatSyncsLocallyAnUnreadSmsIsMergedThoughTheCountIsUnchanged() throws Exception {
        ShadowBuild.setModel("M351");
        MmsPreferenceManager.getMmsSharedPreferences(app).edit().putInt("local_sms_count_pref", 1).commit();
        insert("content://sms", "thread_id", 1, "address", "13800138000", "body", "Call me", "type", 1, "date", 6000L,
                "association_id", 6000L);
        assertEquals("Call me", mergeAndRead(SmsProviderContract.CONTENT_URI, "body"));
    }

    @Test
    public void aNewMmsInTheSystemStoreIsMergedWithItsParts() throws Exception {
        insert("content://mms-sms/canonical-addresses", "_id", 1, "address", "13800138000");
        insert("content://mms-sms/conversations", "_id", 1, "recipient_ids", "1");
        insert("content://mms/1/addr", "address", "13800138000", "type", 137, "charset", 106);
        insert("content://mms/1/part", "seq", 0, "ct", "text/plain", "text", "Look at this");
        insert("content://mms", "_id", 1, "thread_id", 1, "msg_box", 1, "m_type", 132, "date", 3, "sub", "Photo",
                "sub_cs", 106);
        assertEquals("Look at this", mergeAndRead(Uri.withAppendedPath(MmsProvider.CONTENT_URI, "part"), "text"));
    }

    @Test
    public void aSystemGroupSmsJoinsTheConversationOfAllItsRecipients() throws Exception {
        insert("content://mms-sms/canonical-addresses", "_id", 1, "address", "13800138000");
        insert("content://mms-sms/canonical-addresses", "_id", 2, "address", "13900139000");
        insert("content://mms-sms/conversations", "_id", 1, "recipient_ids", "1 2");
        insert("content://sms", "thread_id", 1, "address", "13800138000", "body", "Dinner at 7", "type", 1, "date", 7000L);
        String threadId = mergeAndRead(SmsProviderContract.CONTENT_URI, "thread_id");
        Cursor thread = app.getContentResolver().query(Uri.withAppendedPath(MmsSmsContract.CONTENT_URI, "conversations"),
                new String[] {"recipient_ids"}, "_id=?", new String[] {threadId}, null);
        thread.moveToFirst();
        assertEquals(2, thread.getString(0).split(" ").length);
        thread.close();
    }
}
