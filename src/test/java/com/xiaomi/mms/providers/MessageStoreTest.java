package com.xiaomi.mms.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    private static final Uri SMS = Uri.parse("content://com.xiaomi.mms.providers.SmsProvider");
    private static final Uri MMS = Uri.parse("content://com.xiaomi.mms.providers.MmsProvider");
    private static final Uri MMS_SMS = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insertSms(String box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        return resolver.insert(Uri.withAppendedPath(SMS, box), values);
    }

    private int count(Uri uri, String selection) {
        Cursor c = query(uri, selection);
        int count = c.getCount();
        c.close();
        return count;
    }

    private Cursor query(Uri uri, String selection) {
        Cursor c = resolver.query(uri, null, selection, null, null);
        assertNotNull(c);
        return c;
    }

    @Test
    public void smsLandsInItsThreadAndTheConversationListsIt() {
        insertSms("inbox", "+8613800000001", "Dinner at eight?", 1000, 0);
        Uri sent = insertSms("sent", "13800000001", "See you there", 2000, 1);
        insertSms("inbox", "10086", "Your balance is low", 1500, 0);

        Cursor threads = query(Uri.withAppendedPath(MMS_SMS, "conversations"), null);
        assertEquals(2, threads.getCount());
        threads.moveToFirst();
        assertEquals("See you there", threads.getString(threads.getColumnIndex("snippet")));
        assertEquals(2, threads.getInt(threads.getColumnIndex("message_count")));
        assertEquals(1, threads.getInt(threads.getColumnIndex("unread_count")));
        long threadId = threads.getLong(threads.getColumnIndex("_id"));
        String recipientIds = threads.getString(threads.getColumnIndex("recipient_ids"));
        threads.close();

        Cursor address = query(Uri.withAppendedPath(MMS_SMS, "canonical-address/" + recipientIds), null);
        address.moveToFirst();
        assertEquals("+8613800000001", address.getString(address.getColumnIndex("address")));
        address.close();

        Cursor messages = query(Uri.withAppendedPath(MMS_SMS, "conversations/" + threadId), null);
        assertEquals(2, messages.getCount());
        messages.moveToLast();
        assertEquals(ContentUris.parseId(sent), messages.getLong(messages.getColumnIndex("_id")));
        messages.close();

        Cursor found = resolver.query(MMS_SMS.buildUpon().appendPath("search").appendQueryParameter("pattern", "balance").build(),
                null, null, null, null);
        assertEquals(1, found.getCount());
        found.close();
    }

    @Test
    public void markingReadLockingAndDeletingUpdateTheThread() {
        Uri first = insertSms("inbox", "10010", "one", 1000, 0);
        insertSms("inbox", "10010", "two", 2000, 0);
        long threadId = threadOf(first);
        Uri thread = Uri.withAppendedPath(MMS_SMS, "conversations/" + threadId);

        ContentValues read = new ContentValues();
        read.put("read", 1);
        assertEquals(2, resolver.update(thread, read, "read=0", null));
        assertEquals("0", threadColumn(threadId, "unread_count"));

        ContentValues locked = new ContentValues();
        locked.put("locked", 1);
        resolver.update(first, locked, null, null);
        Cursor all = query(Uri.withAppendedPath(MMS_SMS, "locked"), null);
        assertEquals(1, all.getCount());
        all.close();

        assertEquals(1, resolver.delete(thread, "locked=0", null));
        assertEquals("1", threadColumn(threadId, "message_count"));
        assertEquals("one", threadColumn(threadId, "snippet"));
        resolver.delete(first, null, null);
        assertEquals(0, count(Uri.withAppendedPath(MMS_SMS, "conversations"), null));
    }

    @Test
    public void mmsIsStoredAndReturnedWithItsParts() throws Exception {
        ContentValues pdu = new ContentValues();
        pdu.put("msg_box", 1);
        pdu.put("m_type", 132);
        pdu.put("date", 1700000000L);
        pdu.put("sub", "Photos");
        pdu.put("addresses", "13900000002");
        Uri message = resolver.insert(MMS, pdu);
        ContentValues text = new ContentValues();
        text.put("ct", "text/plain");
        text.put("text", "From the trip");
        resolver.insert(Uri.withAppendedPath(message, "part"), text);
        ContentValues image = new ContentValues();
        image.put("ct", "image/jpeg");
        image.put("cl", "trip.jpg");
        Uri imagePart = resolver.insert(Uri.withAppendedPath(message, "part"), image);
        OutputStream out = resolver.openOutputStream(imagePart);
        out.write(new byte[]{1, 2, 3});
        out.close();

        Cursor parts = query(Uri.withAppendedPath(message, "part"), null);
        assertEquals(2, parts.getCount());
        parts.close();
        InputStream in = resolver.openInputStream(imagePart);
        assertEquals(3, in.available());
        in.close();
        Cursor addr = query(Uri.withAppendedPath(message, "addr"), null);
        addr.moveToFirst();
        assertEquals("13900000002", addr.getString(addr.getColumnIndex("address")));
        assertEquals(137, addr.getInt(addr.getColumnIndex("type")));
        addr.close();
        long threadId = threadOf(message);
        assertEquals("Photos", threadColumn(threadId, "snippet"));
        assertEquals("1700000000000", threadColumn(threadId, "date"));
    }

    @Test
    public void blockedAndPrivacyFlagsSelectWhichMessagesAQuerySees() {
        insertSms("inbox", "10001", "plain", 1000, 1);
        ContentValues blocked = new ContentValues();
        blocked.put("block_type", 5);
        resolver.update(insertSms("inbox", "10002", "spam", 2000, 1), blocked, null, null);
        insertSms("inbox", "10003", "secret", 3000, 1);
        ContentValues secret = new ContentValues();
        secret.put("address", "10003");
        resolver.insert(Uri.withAppendedPath(MMS_SMS, "private-addresses"), secret);

        assertEquals(2, count(SMS, null));
        assertEquals(1, count(SMS.buildUpon().appendQueryParameter("blocked_flag", "1").build(), null));
        assertEquals(3, count(SMS.buildUpon().appendQueryParameter("blocked_flag", "2").build(), null));
        assertEquals(1, count(SMS.buildUpon().appendQueryParameter("privacy_flag", "0").build(), null));
        assertEquals(1, count(Uri.withAppendedPath(MMS_SMS, "messages/byphone/10003").buildUpon()
                .appendQueryParameter("privacy_flag", "1").build(), null));
    }

    @Test
    public void syncAdapterInsertsMergeIntoTheRowOfTheSameSource() {
        Uri sync = SMS.buildUpon().appendQueryParameter("caller_is_syncadapter", "1")
                .appendQueryParameter("check_duplication", "1").appendQueryParameter("need_full_insert_uri", "1").build();
        ContentValues values = new ContentValues();
        values.put("address", "10086");
        values.put("body", "first");
        values.put("source", "server-1");
        values.put("marker", 5);
        Uri inserted = resolver.insert(sync, values);
        assertEquals("inserted", inserted.getPathSegments().get(0));
        values.put("body", "stale");
        assertEquals("ignored", resolver.insert(sync, values).getPathSegments().get(0));
        values.put("body", "newer");
        values.put("marker", 6);
        Uri updated = resolver.insert(sync, values);
        assertEquals("updated", updated.getPathSegments().get(0));
        assertEquals(ContentUris.parseId(inserted), ContentUris.parseId(updated));
        Cursor c = query(SMS, null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("newer", c.getString(c.getColumnIndex("body")));
        c.close();
    }

    @Test
    public void aDeletedSyncedMessageWaitsForTheSyncAdapterToDeleteIt() {
        Uri sync = SMS.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").build();
        ContentValues values = new ContentValues();
        values.put("address", "10086");
        values.put("body", "synced");
        values.put("source", "server-2");
        Uri synced = resolver.insert(sync, values);
        Uri local = insertSms("inbox", "10086", "local", 2000, 1);

        assertEquals(2, resolver.delete(SMS, null, null));
        assertEquals(0, count(SMS, null));
        Cursor pending = query(sync, null);
        pending.moveToFirst();
        assertEquals(1, pending.getCount());
        assertEquals(ContentUris.parseId(synced), pending.getLong(pending.getColumnIndex("_id")));
        assertEquals(1, pending.getInt(pending.getColumnIndex("deleted")));
        pending.close();
        assertEquals(1, resolver.delete(sync, "deleted=1", null));
        assertEquals(0, count(sync, null));
    }

    private long threadOf(Uri message) {
        Cursor c = query(message, null);
        c.moveToFirst();
        long threadId = c.getLong(c.getColumnIndex("thread_id"));
        c.close();
        return threadId;
    }

    private String threadColumn(long threadId, String column) {
        Cursor c = query(Uri.withAppendedPath(MMS_SMS, "conversations"), "_id=" + threadId);
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        return value;
    }
}
