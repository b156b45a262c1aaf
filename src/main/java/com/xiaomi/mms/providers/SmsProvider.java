package com.xiaomi.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's SMS store. Each SMS belongs to the thread of its address (or of the "addresses"
 * value, comma-separated, for a group), created on first use; the thread's counts and snippet
 * follow every change. The "privacy" path holds the SMS of private addresses.
 */
public class SmsProvider extends ContentProvider {
    static final String AUTHORITY = "com.xiaomi.mms.providers.SmsProvider";
    private static final int ALL = 0;
    private static final int ID = 1;
    private static final int CONVERSATIONS = 2;
    private static final int CONVERSATION = 3;
    private static final int LOCKED = 4;
    private static final int REPORT = 5;
    private static final int REPORT_ID = 6;
    private static final int INSERT = 7;
    private static final int PRIVACY = 8;
    /** Box paths match 10 + the message type they hold; their items 20 + the type. */
    private static final String[] BOXES = {null, "inbox", "sent", "draft", "outbox", "failed", "queued"};
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, null, ALL);
        URI_MATCHER.addURI(AUTHORITY, "#", ID);
        URI_MATCHER.addURI(AUTHORITY, "conversations", CONVERSATIONS);
        URI_MATCHER.addURI(AUTHORITY, "conversations/#", CONVERSATION);
        URI_MATCHER.addURI(AUTHORITY, "locked", LOCKED);
        URI_MATCHER.addURI(AUTHORITY, "report", REPORT);
        URI_MATCHER.addURI(AUTHORITY, "report/#", REPORT_ID);
        URI_MATCHER.addURI(AUTHORITY, "insert", INSERT);
        URI_MATCHER.addURI(AUTHORITY, "privacy", PRIVACY);
        for (int type = 1; type < BOXES.length; type++) {
            URI_MATCHER.addURI(AUTHORITY, BOXES[type], 10 + type);
            URI_MATCHER.addURI(AUTHORITY, BOXES[type] + "/#", 20 + type);
        }
    }

    MmsSmsDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = MmsSmsDatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * The rows a caller sees: not those deleted pending sync (unless it is the sync adapter);
     * by blocked_flag only unblocked ones (absent or 0), only blocked ones (1) or all (2); by
     * privacy_flag only those of addresses that are not private (0), only private ones (1) or
     * all (absent or 2). table is "sms", "pdu", or null for the mixed list of both.
     */
    static String visibility(Uri uri, String table) {
        String where = SelectionUtils.isCallerSyncAdapter(uri) ? null : "deleted=0";
        String blocked = uri.getQueryParameter("blocked_flag");
        if ("1".equals(blocked)) {
            where = SelectionUtils.concatenateWhere(where, "block_type>1");
        } else if (!"2".equals(blocked)) {
            where = SelectionUtils.concatenateWhere(where, "block_type<=1");
        }
        String privacy = uri.getQueryParameter("privacy_flag");
        if ("0".equals(privacy) || "1".equals(privacy)) {
            String clause = privateRows(table);
            where = SelectionUtils.concatenateWhere(where, "0".equals(privacy) ? "NOT " + clause : clause);
        }
        return where;
    }

    /** The rows of private addresses in table: "sms", "pdu", or null for the mixed list of both. */
    static String privateRows(String table) {
        String privateAddresses = "SELECT address FROM private_addresses WHERE deleted=0";
        String sms = "address IN (" + privateAddresses + ")";
        String pdu = "_id IN (SELECT msg_id FROM addr WHERE address IN (" + privateAddresses + "))";
        return "sms".equals(table) ? sms : "pdu".equals(table) ? pdu
                : "(CASE transport_type WHEN 'sms' THEN " + sms + " ELSE " + pdu + " END)";
    }

    /** The selection a URI adds for its id, box or thread, or null. */
    private static String uriSelection(Uri uri, int match) {
        if (match == ID || match == REPORT_ID) {
            return "_id=" + ContentUris.parseId(uri);
        } else if (match == CONVERSATION) {
            return "thread_id=" + ContentUris.parseId(uri);
        } else if (match == LOCKED) {
            return "locked=1";
        } else if (match == PRIVACY) {
            return privateRows("sms");
        } else if (match > 10 && match < 20) {
            return "type=" + (match - 10);
        } else if (match > 20) {
            return "type=" + (match - 20) + " AND _id=" + ContentUris.parseId(uri);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = SelectionUtils.concatenateWhere(selection, visibility(uri, "sms"));
        Cursor cursor;
        if (match == CONVERSATIONS) {
            cursor = db.rawQuery("SELECT thread_id, MAX(date) AS date, COUNT(*) AS msg_count, body AS snippet "
                    + "FROM sms" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where)
                    + " GROUP BY thread_id ORDER BY date DESC", selectionArgs);
        } else {
            where = SelectionUtils.concatenateWhere(where, uriSelection(uri, match));
            cursor = db.query("sms", projection, where, selectionArgs, null, null,
                    TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), SmsProviderContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        ContentValues values = new ContentValues(initialValues);
        values.remove("disable_merge_local_key");
        MmsSmsDatabaseHelper.markSyncState(uri, values);
        String addresses = values.getAsString("addresses");
        values.remove("addresses");
        if (match > 10 && match < 20) {
            values.put("type", match - 10);
        } else if (!values.containsKey("type")) {
            // Like the system's store, a message given no box goes to the inbox.
            values.put("type", 1);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        if (!values.containsKey("account") && SelectionUtils.sAccountName != null) {
            values.put("account", SelectionUtils.sAccountName);
        }
        Long threadId = values.getAsLong("thread_id");
        if (threadId == null || threadId <= 0) {
            List<String> recipients = new ArrayList<String>();
            if (!TextUtils.isEmpty(addresses)) {
                Collections.addAll(recipients, addresses.split(","));
            } else if (!TextUtils.isEmpty(values.getAsString("address"))) {
                recipients.add(values.getAsString("address"));
            }
            threadId = MmsSmsProvider.getOrCreateThreadId(getContext(), recipients);
            values.put("thread_id", threadId);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri merged = MmsSmsDatabaseHelper.mergeBySource(db, "sms", uri, SmsProviderContract.CONTENT_URI, values);
        long rowId = merged != null ? ContentUris.parseId(merged) : db.insert("sms", null, values);
        if (rowId <= 0) {
            return null;
        }
        MmsSmsDatabaseHelper.updateThread(db, threadId);
        MmsSmsProvider.notifyChange(getContext(), uri);
        return merged != null ? merged
                : MmsSmsDatabaseHelper.insertedUri(uri, SmsProviderContract.CONTENT_URI, "inserted", rowId);
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        ContentValues values = new ContentValues(initialValues);
        values.remove("disable_merge_local_key");
        MmsSmsDatabaseHelper.markSyncState(uri, values);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = SelectionUtils.concatenateWhere(selection, uriSelection(uri, match));
        int count = MmsSmsDatabaseHelper.updateMessages(db, "sms", values, where, selectionArgs);
        if (count > 0) {
            MmsSmsProvider.notifyChange(getContext(), uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (match == CONVERSATION) {
            long threadId = ContentUris.parseId(uri);
            int count = (int) DatabaseUtils.queryNumEntries(db, "sms", "thread_id=" + threadId);
            new ThreadDeleteTask(this, threadId, true).run();
            MmsSmsProvider.notifyChange(getContext(), uri);
            return count;
        }
        String where = SelectionUtils.concatenateWhere(selection, uriSelection(uri, match));
        int count = MmsSmsDatabaseHelper.deleteMessages(db, "sms", uri, where, selectionArgs);
        if (count > 0) {
            MmsSmsProvider.notifyChange(getContext(), uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
