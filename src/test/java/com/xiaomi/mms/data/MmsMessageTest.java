package com.xiaomi.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import ixtavex.android.provider.MessageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsMessageTest {

    @Test
    public void aBuiltMessageIsStoredInItsRecipientsThreadAndLoadsBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        MmsMessage message = new MmsMessage();
        message.setDate(1700000000L);
        message.setType(128);
        message.setMessageId(message.getKey());
        message.setAddress("13900000001,13900000002");
        Uri uri = resolver.insert(MessageContract.CONTENT_URI, message.toContentValues());

        Cursor c = resolver.query(uri, null, null, null, null);
        c.moveToFirst();
        MmsMessage loaded = MmsMessage.fromCursor(c);
        c.close();
        assertEquals(1700000000L, loaded.getDate());
        assertTrue(loaded.getThreadId() > 0);
        Cursor addr = resolver.query(Uri.withAppendedPath(uri, "addr"), null, "type=151", null, null);
        assertEquals(2, addr.getCount());
        addr.close();
        Cursor thread = resolver.query(Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/conversations"),
                null, "_id=" + loaded.getThreadId(), null, null);
        thread.moveToFirst();
        assertEquals(2, thread.getString(thread.getColumnIndex("recipient_ids")).split(" ").length);
        thread.close();
    }
}
