package com.xiaomi.mms.privatemms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Buffers click counts in memory and writes them to the settings provider in batches. pending is a
 * plain HashMap without locking, so increment and flushPending must be called from one thread.
 */
public class CounterStore {
    public static final Uri CONTENT_URI =
            Uri.parse("content://miui_settings/miui_settings");
    public static boolean flushing;
    private static HashMap<String, CandidateEntry> pending;

    static {
        pending = new HashMap<String, CandidateEntry>();
    }

    // Adds the given count plus one to the stored counter of the key, inserting a new row
    // when the key is not stored yet.
    static void upsertCount(Context context, String key, String searchKey, int index, int count) {
        boolean found = false;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                CONTENT_URI,
                new String[]{"count"},
                "key=?",
                new String[]{key}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int countColumn = cursor.getColumnIndex("count");
                // Only the first matching row is read.
                count += cursor.getInt(countColumn);
                found = true;
            }
            cursor.close();
        }
        ContentValues v = new ContentValues();
        // The extra 1 offsets the -1 start in increment. For example, 3 buffered clicks give count
        // 2, and with 5 stored the row becomes 5 + 2 + 1 = 8.
        int updatedCount = count + 1;
        v.put("count", updatedCount);
        if (found) {
            contentResolver.update(
                    CONTENT_URI,
                    v, "key=?",
                    new String[]{key});
        } else {
            v.put("key", key);
            v.put("search_key", searchKey);
            v.put("key_index", index);
            contentResolver.insert(
                    CONTENT_URI, v);
        }
    }

    // Hands the pending counters to a background thread that writes them, and clears them.
    public static void flushPending(Context context) {
        // With nothing buffered, no thread is started.
        if (CounterStore.pending.size() == 0) {
            return;
        }
        // Copy, then clear, so later clicks go to an empty buffer while the thread writes the
        // snapshot.
        ArrayList<CandidateEntry> entries = new ArrayList<CandidateEntry>();
        entries.addAll(CounterStore.pending.values());
        CounterStore.pending.clear();
        CounterStore.flushing = true;
        new CounterFlushThread(entries, context).start();
    }

    // Records one more click for the key; a new entry starts its count at -1 before the increment.
    public static void increment(String key, String searchKey, int index) {
        CandidateEntry entry = pending.get(key);
        if (entry == null) {
            entry = new CandidateEntry();
            entry.key = key;
            entry.searchKey = searchKey;
            entry.index = index;
            // After the increment below, the first click gives 0; upsertCount adds the 1 back.
            entry.count = -1;
        }
        entry.count = (1 + entry.count);
        // Only new entries need this; existing ones were updated in place.
        pending.put(key, entry);
    }


}
