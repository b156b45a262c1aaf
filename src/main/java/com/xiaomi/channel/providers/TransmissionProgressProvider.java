/*
 * Keeps an in-memory map from a numeric id to a progress integer and serves it through the content
 * provider interface on a single "download" URI. insert and update read "id" and "progress" from
 * the values, while query and delete parse the id from the selection string. Each mutating call
 * notifies observers of the URI afterwards, and query wraps a found value in a ProgressCursor
 * registered on that URI, so observers see insert, update and delete. The map is guarded by
 * synchronizing on itself and lives only in memory, so values vanish when the process ends.
 */
package com.xiaomi.channel.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.LongSparseArray;

public class TransmissionProgressProvider extends ContentProvider {
    public static final Uri CONTENT_URI;
    private static final UriMatcher URI_MATCHER;
    /**
     * Also serves as the lock object for every read and write below.
     */
    public LongSparseArray<Integer> progresses;

    static {
        CONTENT_URI = Uri.parse("content://com.xiaomi.channel.providers.TransmissionProgressProvider/download");
        // The root code is -1, so only the download path matches, with code 1, which every method
        // checks.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.xiaomi.channel.providers.TransmissionProgressProvider", "download", 1);
    }

    public TransmissionProgressProvider() {
        this.progresses = new LongSparseArray<>();
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id;
        try {
            // The selection must be the bare id, e.g. "42"; a clause such as "id=42" fails parsing
            // and is rethrown, and this happens before the URI is checked.
            id = Long.parseLong(selection);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("TransmissionProgressProvider delete method param where parseLong failed");
        }
        // Returns 1 if the id was present and removed, 0 otherwise.
        int ret = 0;
        switch(URI_MATCHER.match(uri)) {
            case 1:
                synchronized (this.progresses) {
                    if(this.progresses.get(id) != null) {
                        ret = 1;
                        this.progresses.remove(id);
                    }
                }

                // Observers are notified even when nothing was removed.
                getContext().getContentResolver().notifyChange(uri, null);
                return ret;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public String getType(Uri uri) {
        switch(URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.xiaomi.attachment.item";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        if(URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            // Both keys must be present: getAsLong returns null for a missing key, and unboxing
            // that null throws NullPointerException.
            long id = values.getAsLong("id").longValue();
            int progress = values.getAsInteger("progress").intValue();
            synchronized (this.progresses) {
                // put overwrites any earlier value for the id, so insert also updates existing
                // entries.
                this.progresses.put(id, Integer.valueOf(progress));
            }
            this.getContext().getContentResolver().notifyChange(uri, null);
            // Returns the request URI itself rather than a per-row URI.
            return uri;
        }
    }

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            long id;
            try {
                id = Long.parseLong(selection);
            } catch (NumberFormatException e) {
                throw new NumberFormatException("TransmissionProgressProvider query method param selection parseLong failed");
            }

            // Stays null when the id is unknown, so callers get null rather than an empty cursor
            // and must check for it.
            Cursor ret = null;
            Integer value;
            synchronized (this.progresses) {
                value = this.progresses.get(id);
            }
            if(value != null) {
                int progress = value.intValue();
                ret = new ProgressCursor(this, progress);
                // Lets the notifyChange calls in insert, update and delete mark this cursor as
                // changed.
                ret.setNotificationUri(this.getContext().getContentResolver(), uri);
            }

            return ret;
        }
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only existing ids change: 1 on change, 0 when the id was never inserted; notifyChange
        // runs in both cases.
        int ret = 1;
        if(URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            long id = values.getAsLong("id").longValue();
            int progress = values.getAsInteger("progress").intValue();
            synchronized (this.progresses) {
                if(this.progresses.get(id) != null) {
                    this.progresses.put(id, Integer.valueOf(progress));
                } else {
                    ret = 0;
                }
            }

            this.getContext().getContentResolver().notifyChange(uri, null);
            return ret;
        }
    }
}
