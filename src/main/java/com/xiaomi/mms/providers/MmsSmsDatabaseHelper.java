package com.xiaomi.mms.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * The app's own message database: SMS, MMS (pdu, part, addr), the threads they belong to and
 * the canonical addresses the threads list their recipients by.
 */
public class MmsSmsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mmssms.db";
    private static final int DATABASE_VERSION = 1;
    /** Set while the device reports low storage; DEVICE_STORAGE_OK clears it. */
    public static boolean lowStorage = false;
    private static MmsSmsDatabaseHelper sInstance;
    private final Context mContext;

    /** Columns shared by the sms and pdu tables for dual SIM, sync and Mi-talk messages. */
    private static final String COMMON_COLUMNS =
            "locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, advanced_seen INTEGER DEFAULT 0, "
            + "sim_id INTEGER DEFAULT 0, mx_status INTEGER DEFAULT 0, mx_type INTEGER DEFAULT 0, "
            + "mx_id INTEGER DEFAULT 0, mx_extension TEXT, timed INTEGER DEFAULT 0, "
            + "out_time INTEGER DEFAULT 0, sync_state INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, "
            + "block_type INTEGER DEFAULT 0, source TEXT, marker INTEGER DEFAULT 0, "
            + "bind_id INTEGER DEFAULT 0, account TEXT";

    private MmsSmsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        context.registerReceiver(new LowStorageReceiver(this),
                new IntentFilter("android.intent.action.DEVICE_STORAGE_OK"));
    }

    /** One helper per application object. */
    public static synchronized MmsSmsDatabaseHelper getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new MmsSmsDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, "
                + "person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, "
                + "read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, "
                + "reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, "
                + "error_code INTEGER DEFAULT 0, mx_ex_field1 INTEGER, mx_ex_field2 INTEGER, "
                + "mx_ex_field3 TEXT, " + COMMON_COLUMNS + ")");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, "
                + "date_sent INTEGER DEFAULT 0, date_ms_part INTEGER DEFAULT 0, date_full INTEGER DEFAULT 0, "
                + "msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, "
                + "ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, "
                + "m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, "
                + "tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, "
                + "ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, "
                + "need_download INTEGER DEFAULT 0, file_id TEXT, snippet TEXT, preview_type INTEGER DEFAULT 0, "
                + "preview_data BLOB, preview_data_ts INTEGER DEFAULT 0, " + COMMON_COLUMNS + ")");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, "
                + "ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, "
                + "ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER, "
                + "address TEXT, type INTEGER, charset INTEGER)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, "
                + "message_count INTEGER DEFAULT 0, unread_count INTEGER DEFAULT 0, recipient_ids TEXT, "
                + "snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, "
                + "type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0, "
                + "has_draft INTEGER DEFAULT 0, last_sim_id INTEGER DEFAULT 0, sp_type INTEGER DEFAULT 0, "
                + "stick_time INTEGER DEFAULT 0, sync_state INTEGER DEFAULT 0, source TEXT, "
                + "marker INTEGER DEFAULT 0, account TEXT)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        db.execSQL("CREATE TABLE blessing_sms_userinfo (_id INTEGER PRIMARY KEY, address TEXT, "
                + "nick_name TEXT, blessing_message TEXT, last_sent_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE private_addresses (_id INTEGER PRIMARY KEY, address TEXT, source TEXT, "
                + "marker INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, sync_state INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE sim_cards (_id INTEGER PRIMARY KEY, sim_id INTEGER, number TEXT, bind_id INTEGER, marker1 TEXT, marker2 TEXT)");
        db.execSQL("CREATE TABLE pending_msgs (_id INTEGER PRIMARY KEY, proto_type INTEGER, msg_id INTEGER, "
                + "msg_type INTEGER, err_type INTEGER DEFAULT 0, err_code INTEGER DEFAULT 0, "
                + "retry_index INTEGER DEFAULT 0, due_time INTEGER, last_try INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The text a thread shows for an MMS: its subject (or preview text), or "" when it has none.
     */
    public static String getSnippet(int mxType, int mxStatus, String text, int charset) {
        return text == null ? "" : text;
    }

    /**
     * Recounts a thread from its messages: count, unread count, read flag, draft flag, error flag
     * (failed SMS), and date and snippet of the newest message (MMS dates are in seconds, thread
     * dates in ms). A thread left with no message at all is deleted.
     */
    static void updateThread(SQLiteDatabase db, long threadId) {
        if (threadId <= 0) {
            return;
        }
        String id = String.valueOf(threadId);
        Cursor c = db.rawQuery("SELECT body, 0, date, type FROM sms WHERE thread_id=? AND deleted=0 "
                + "UNION ALL SELECT CASE WHEN snippet IS NULL THEN sub ELSE snippet END, "
                + "CASE WHEN snippet IS NULL THEN sub_cs ELSE 0 END, date * 1000, "
                + "CASE msg_box WHEN 3 THEN 3 ELSE 0 END FROM pdu WHERE thread_id=? AND deleted=0 "
                + "ORDER BY 3 DESC", new String[]{id, id});
        try {
            if (c.getCount() == 0) {
                db.delete("threads", "_id=" + threadId, null);
                return;
            }
            c.moveToFirst();
            db.execSQL("UPDATE threads SET date=?, snippet=?, snippet_cs=? WHERE _id=?",
                    new Object[]{c.getLong(2), c.getString(0), c.getInt(1), threadId});
        } finally {
            c.close();
        }
        db.execSQL("UPDATE threads SET message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 "
                + "AND deleted=0 AND type<>3) + (SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND deleted=0 "
                + "AND msg_box<>3 AND m_type IN (128,130,132)), "
                + "unread_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND deleted=0 AND type=1 "
                + "AND read=0) + (SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND deleted=0 AND msg_box=1 "
                + "AND read=0 AND m_type IN (128,130,132)), "
                + "has_draft=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND deleted=0 AND type=3) "
                + "+ (SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND deleted=0 AND msg_box=3), "
                + "error=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND deleted=0 AND type=5) "
                + "WHERE _id=?1", new Object[]{threadId});
        db.execSQL("UPDATE threads SET read=CASE unread_count WHEN 0 THEN 1 ELSE 0 END WHERE _id=?",
                new Object[]{threadId});
    }

    /**
     * The cloud sync writing the cloud's copy of a message (with its source) leaves the row
     * synced (2), unless it sets another state.
     */
    static void markSyncState(Uri uri, ContentValues values) {
        if (SelectionUtils.isCallerSyncAdapter(uri) && values.containsKey("source") && !values.containsKey("sync_state")) {
            values.put("sync_state", 2);
        }
    }

    /**
     * Merges a row that the sync adapter brings (check_duplication) into the row of the same
     * source, if there is one: a newer marker updates it, and restores it if it was deleted; an
     * older or equal one leaves it. Returns the URI of the row under the action taken when
     * need_full_insert_uri is set ("updated/", "restored/", "ignored/"), or null when no row has
     * the source and the caller is to insert it.
     */
    static Uri mergeBySource(SQLiteDatabase db, String table, Uri uri, Uri base, ContentValues values) {
        String source = values.getAsString("source");
        if (!SelectionUtils.isCheckDuplication(uri) || TextUtils.isEmpty(source)) {
            return null;
        }
        Cursor c = db.query(table, new String[]{"_id", "marker", "deleted"}, "source=?", new String[]{source},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            long id = c.getLong(0);
            Long marker = values.getAsLong("marker");
            String action = "ignored";
            if (marker != null && marker > c.getLong(1)) {
                action = c.getInt(2) == 1 ? "restored" : "updated";
                ContentValues update = new ContentValues(values);
                update.put("deleted", 0);
                db.update(table, update, "_id=" + id, null);
            }
            return insertedUri(uri, base, action, id);
        } finally {
            c.close();
        }
    }

    /** The URI an insert returns: base/id, or base/action/id when need_full_insert_uri is set. */
    static Uri insertedUri(Uri uri, Uri base, String action, long id) {
        Uri result = SelectionUtils.getBooleanParam(uri, "need_full_insert_uri", false)
                ? Uri.withAppendedPath(base, action) : base;
        return ContentUris.withAppendedId(result, id);
    }

    /**
     * Marks the matching rows that the cloud holds (those with a source) as deleted, for the
     * next sync to delete them there too, and returns how many. The sync adapter's own deletes
     * do not come here.
     */
    static int markDeleted(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        ContentValues deleted = new ContentValues(2);
        deleted.put("deleted", 1);
        deleted.put("sync_state", 0);
        return db.update(table, deleted, SelectionUtils.concatenateWhere(where, "source IS NOT NULL"), whereArgs);
    }

    /** Updates the matching rows of the table ("sms" or "pdu") and the threads they leave or join. */
    static int updateMessages(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
        HashSet<Long> threads = threadsOf(db, table, where, whereArgs);
        int count = db.update(table, values, where, whereArgs);
        threads.addAll(threadsOf(db, table, where, whereArgs));
        Long newThreadId = values.getAsLong("thread_id");
        if (newThreadId != null) {
            threads.add(newThreadId);
        }
        for (long threadId : threads) {
            updateThread(db, threadId);
        }
        return count;
    }

    /**
     * Deletes the matching rows of the table ("sms" or "pdu"): for a caller other than the sync
     * adapter, those the cloud holds are only marked deleted. Their threads follow.
     */
    static int deleteMessages(SQLiteDatabase db, String table, Uri uri, String where, String[] whereArgs) {
        HashSet<Long> threads = threadsOf(db, table, where, whereArgs);
        int count = 0;
        if (!SelectionUtils.isCallerSyncAdapter(uri)) {
            count = markDeleted(db, table, where, whereArgs);
            where = SelectionUtils.concatenateWhere(where, "source IS NULL");
        }
        count += "pdu".equals(table) ? MmsProvider.deleteMessages(db, where, whereArgs)
                : db.delete(table, where, whereArgs);
        for (long threadId : threads) {
            updateThread(db, threadId);
        }
        return count;
    }

    /** The threads of the rows of the table that match where. */
    static HashSet<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        HashSet<Long> threads = new HashSet<Long>();
        Cursor c = db.query(true, table, new String[]{"thread_id"}, where, whereArgs, null, null, null, null);
        try {
            while (c.moveToNext()) {
                threads.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return threads;
    }
}
