package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SystemMessageStore;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsImportActivityTest {
    private static final Uri APP_SMS = Uri.parse("content://com.xiaomi.mms.providers.SmsProvider");
    private static final Uri APP_MMS = Uri.parse("content://com.xiaomi.mms.providers.MmsProvider");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        SystemMessageStore.install();
        insert("content://mms-sms/canonical-addresses", "_id", 1, "address", "13800138000");
        insert("content://mms-sms/conversations", "_id", 1, "recipient_ids", "1");
        insert("content://sms", "thread_id", 1, "address", "13800138000", "body", "Dinner at eight?", "type", 1, "date", 1000L, "read", 0);
        insert("content://sms", "thread_id", 1, "address", "13800138000", "body", "See you there", "type", 2, "date", 2000L, "read", 1);
    }

    private void insert(String uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        resolver.insert(Uri.parse(uri), values);
    }

    private SmsImportActivity runImport(Intent intent, boolean tap) throws InterruptedException {
        SmsImportActivity activity = Robolectric.buildActivity(SmsImportActivity.class, intent).setup().get();
        if (tap) {
            activity.findViewById(R.id.start_import_hint_textview).performClick();
        }
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    private String[] column(Uri uri, String column) {
        Cursor c = resolver.query(uri, new String[] {column}, null, null, null);
        String[] values = new String[c.getCount()];
        while (c.moveToNext()) {
            values[c.getPosition()] = c.getString(0);
        }
        c.close();
        return values;
    }

    @Test
    public void firstRunCopiesTheSystemStoreThenOpensTheMainScreen() throws Exception {
        insert("content://mms", "_id", 1, "thread_id", 1, "msg_box", 1, "m_type", 132, "date", 3, "sub", "Photo",
                "sub_cs", 106, "read", 1);
        insert("content://mms/1/addr", "address", "13800138000", "type", 137, "charset", 106);
        insert("content://mms/1/part", "seq", 0, "ct", "text/plain", "text", "Look at this");

        SmsImportActivity activity = runImport(new Intent(), false);

        String[] threads = column(APP_SMS, "thread_id");
        assertEquals(2, threads.length);
        assertEquals(threads[0], threads[1]);
        String[] mms = column(APP_MMS, "_id");
        assertEquals(1, mms.length);
        assertEquals("Look at this", column(Uri.withAppendedPath(APP_MMS, mms[0] + "/part"), "text")[0]);
        assertEquals(threads[0], column(APP_MMS, "thread_id")[0]);
        assertEquals("com.android.mms.ui.MmsTabActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mergeModeCopiesOnlyWhatIsMissing() throws Exception {
        ContentValues values = new ContentValues();
        values.put("address", "13800138000");
        values.put("body", "Dinner at eight?");
        values.put("date", 1000L);
        resolver.insert(Uri.withAppendedPath(APP_SMS, "inbox"), values);

        runImport(new Intent("merge"), true);

        String[] bodies = column(APP_SMS, "body");
        Arrays.sort(bodies);
        assertEquals("[Dinner at eight?, See you there]", Arrays.toString(bodies));
    }
}
