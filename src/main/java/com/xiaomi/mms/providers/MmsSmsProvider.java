package com.xiaomi.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.xiaomi.mms.utils.FinanceAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import mifx.miui.provider.ContactFilter;

/**
 * The app's conversations: the threads, each thread's SMS and MMS together, and the canonical
 * addresses that threads name their recipients by.
 */
public class MmsSmsProvider extends ContentProvider {
    static final String AUTHORITY = "com.xiaomi.mms.providers.MmsSmsProvider";
    private static final int CONVERSATIONS = 0;
    private static final int CONVERSATION_MESSAGES = 1;
    private static final int CONVERSATION_RECIPIENTS = 2;
    private static final int OBSOLETE_THREADS = 3;
    private static final int THREAD_ID = 4;
    private static final int CANONICAL_ADDRESSES = 5;
    private static final int CANONICAL_ADDRESS = 6;
    private static final int UNDELIVERED = 7;
    private static final int DRAFT = 8;
    private static final int LOCKED = 9;
    private static final int LOCKED_THREAD = 10;
    private static final int SEARCH = 11;
    private static final int MESSAGES_BY_PHONE = 12;
    private static final int PRIVATE_ADDRESSES = 13;
    private static final int SIM_CARDS = 14;
    private static final int PENDING = 15;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /** The columns of a mixed SMS and MMS list; a column a table lacks reads as NULL. */
    private static final String[] MESSAGE_COLUMNS = {"_id", "thread_id", "address", "body", "date",
            "date_sent", "read", "seen", "type", "status", "locked", "error_code", "timed", "mx_status",
            "mx_type", "mx_extension", "mx_ex_field1", "mx_ex_field2", "mx_ex_field3", "block_type",
            "sim_id", "deleted", "sync_state", "sub", "sub_cs", "m_type", "msg_box", "d_rpt", "rr",
            "err_type", "ct_l", "ct_t", "m_size", "exp", "date_ms_part", "need_download", "snippet",
            "preview_type", "preview_data_ts", "st"};
    private static final String SMS_ONLY = " address body type status error_code mx_ex_field1 mx_ex_field2 mx_ex_field3 ";
    private static final String PDU_ONLY = " sub sub_cs m_type msg_box d_rpt rr ct_l ct_t m_size exp date_ms_part need_download snippet preview_type preview_data_ts st ";

    static {
        URI_MATCHER.addURI(AUTHORITY, "conversations", CONVERSATIONS);
        URI_MATCHER.addURI(AUTHORITY, "conversations/obsolete", OBSOLETE_THREADS);
        URI_MATCHER.addURI(AUTHORITY, "conversations/#", CONVERSATION_MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "conversations/#/recipients", CONVERSATION_RECIPIENTS);
        URI_MATCHER.addURI(AUTHORITY, "threadID", THREAD_ID);
        URI_MATCHER.addURI(AUTHORITY, "canonical-addresses", CANONICAL_ADDRESSES);
        URI_MATCHER.addURI(AUTHORITY, "canonical-address/#", CANONICAL_ADDRESS);
        URI_MATCHER.addURI(AUTHORITY, "undelivered", UNDELIVERED);
        URI_MATCHER.addURI(AUTHORITY, "draft", DRAFT);
        URI_MATCHER.addURI(AUTHORITY, "locked", LOCKED);
        URI_MATCHER.addURI(AUTHORITY, "locked/#", LOCKED_THREAD);
        URI_MATCHER.addURI(AUTHORITY, "search", SEARCH);
        URI_MATCHER.addURI(AUTHORITY, "messages/byphone/*", MESSAGES_BY_PHONE);
        URI_MATCHER.addURI(AUTHORITY, "private-addresses", PRIVATE_ADDRESSES);
        URI_MATCHER.addURI(AUTHORITY, "sim-cards", SIM_CARDS);
        URI_MATCHER.addURI(AUTHORITY, "pending", PENDING);
    }

    private MmsSmsDatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = MmsSmsDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor;
        switch (URI_MATCHER.match(uri)) {
            case CONVERSATIONS:
                cursor = db.query("threads", projection, SelectionUtils.concatenateWhere(selection,
                        threadsOfListType(uri)),
                        selectionArgs, null, null, sortOrder == null ? "stick_time DESC, date DESC" : sortOrder);
                break;
            case CONVERSATION_MESSAGES:
                cursor = queryMessages(db, uri, "thread_id=" + uri.getPathSegments().get(1), projection,
                        selection, selectionArgs, sortOrder);
                break;
            case CONVERSATION_RECIPIENTS:
                cursor = db.query("threads", new String[]{"_id", "recipient_ids"},
                        "_id=" + uri.getPathSegments().get(1), null, null, null, null);
                break;
            case THREAD_ID:
                List<String> recipients = uri.getQueryParameters("recipient");
                cursor = getOrCreateThreadId(getContext(), recipients, new String[]{"_id"}, 0, true,
                        System.currentTimeMillis(), null, 0);
                break;
            case CANONICAL_ADDRESSES:
                cursor = db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CANONICAL_ADDRESS:
                cursor = db.query("canonical_addresses", projection,
                        SelectionUtils.concatenateWhere(selection, "_id=" + uri.getLastPathSegment()),
                        selectionArgs, null, null, sortOrder);
                break;
            case UNDELIVERED:
                cursor = queryMessages(db, uri, "(type IN (4,5,6) OR msg_box=4)", projection, selection,
                        selectionArgs, sortOrder);
                break;
            case DRAFT:
                cursor = queryMessages(db, uri, "(type=3 OR msg_box=3)", projection, selection,
                        selectionArgs, sortOrder);
                break;
            case LOCKED:
                cursor = queryMessages(db, uri, "locked=1", projection, selection, selectionArgs, sortOrder);
                break;
            case LOCKED_THREAD:
                cursor = queryMessages(db, uri, "locked=1 AND thread_id=" + uri.getLastPathSegment(),
                        projection, selection, selectionArgs, sortOrder);
                break;
            case SEARCH:
                cursor = search(db, uri.getQueryParameter("pattern"), threadsOfListType(uri));
                break;
            case MESSAGES_BY_PHONE:
                cursor = queryMessages(db, uri, byPhone(uri), projection, selection, selectionArgs, sortOrder);
                break;
            case PENDING:
                cursor = db.query("pending_msgs", projection, SelectionUtils.concatenateWhere(selection,
                        pendingSelection(uri)), selectionArgs, null, null, sortOrder);
                break;
            default:
                String table = table(uri);
                if (table == null) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), MmsSmsContract.CONTENT_URI);
        return cursor;
    }

    /** The table a plain table path serves, or null. */
    private static String table(Uri uri) {
        int match = URI_MATCHER.match(uri);
        return match == PRIVATE_ADDRESSES ? "private_addresses" : match == SIM_CARDS ? "sim_cards"
                : match == PENDING ? "pending_msgs" : null;
    }

    /** The pending entries of the message named by the "message" and "protocol" parameters. */
    private static String pendingSelection(Uri uri) {
        String message = uri.getQueryParameter("message");
        if (message == null) {
            return null;
        }
        return "msg_id=" + Long.parseLong(message) + " AND proto_type="
                + ("mms".equals(uri.getQueryParameter("protocol")) ? 1 : 0);
    }

    /**
     * The SMS and MMS that match where, as one list in the order of their dates (MMS dates, in
     * seconds, compared as ms), with a transport_type column of "sms" or "mms".
     */
    private static Cursor queryMessages(SQLiteDatabase db, Uri uri, String where, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        String filter = SelectionUtils.concatenateWhere(where, selection);
        filter = SelectionUtils.concatenateWhere(filter, SmsProvider.visibility(uri, null));
        String union = "SELECT * FROM (" + messageSelect("sms") + ") UNION ALL SELECT * FROM ("
                + messageSelect("pdu") + ")";
        String columns = projection == null ? "*" : TextUtils.join(",", projection);
        String sql = "SELECT " + columns + " FROM (" + union + ") WHERE " + filter + " ORDER BY "
                + (sortOrder == null ? "normalized_date" : sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    private static String messageSelect(String table) {
        boolean sms = "sms".equals(table);
        StringBuilder sb = new StringBuilder("SELECT '").append(sms ? "sms" : "mms").append("' AS transport_type");
        for (String column : MESSAGE_COLUMNS) {
            boolean missing = "err_type".equals(column) || (sms ? PDU_ONLY : SMS_ONLY).contains(" " + column + " ");
            sb.append(", ").append(missing ? "NULL AS " + column : column);
        }
        sb.append(sms ? ", date AS normalized_date" : ", date * 1000 AS normalized_date");
        return sb.append(" FROM ").append(table).toString();
    }

    private static String byPhone(Uri uri) {
        String number = uri.getLastPathSegment();
        String escaped = android.database.DatabaseUtils.sqlEscapeString(number);
        return "(address=" + escaped + " OR _id IN (SELECT msg_id FROM addr WHERE address=" + escaped
                + ") AND transport_type='mms')";
    }

    /**
     * The threads a threads_list_type keeps, as a selection on the threads table: 1 those of
     * people, 2 those of service providers, others all (null); a privacy_flag of 0 then keeps
     * those without messages of private addresses, 1 those with.
     */
    private static String threadsOfListType(Uri uri) {
        String listType = uri.getQueryParameter("threads_list_type");
        String where = "1".equals(listType) ? "sp_type=0" : "2".equals(listType) ? "sp_type>=1" : null;
        String privacy = uri.getQueryParameter("privacy_flag");
        if ("0".equals(privacy) || "1".equals(privacy)) {
            String privateThreads = "_id IN (SELECT thread_id FROM sms WHERE " + SmsProvider.privateRows("sms")
                    + " UNION SELECT thread_id FROM pdu WHERE " + SmsProvider.privateRows("pdu") + ")";
            where = SelectionUtils.concatenateWhere(where, "0".equals(privacy) ? "NOT " + privateThreads : privateThreads);
        }
        return where;
    }

    /**
     * SMS whose body and MMS whose text parts contain the pattern, newest first, in the threads
     * that threads picks (all when null).
     */
    private static Cursor search(SQLiteDatabase db, String pattern, String threads) {
        String like = "%" + (pattern == null ? "" : pattern) + "%";
        String inThreads = threads == null ? "" : " AND thread_id IN (SELECT _id FROM threads WHERE " + threads + ")";
        return db.rawQuery("SELECT _id, thread_id, address, body, date, 'sms' AS transport_type FROM sms "
                + "WHERE body LIKE ? AND deleted=0" + inThreads + " UNION ALL SELECT pdu._id, thread_id, NULL, "
                + "part.text, date * 1000, 'mms' FROM pdu JOIN part ON part.mid=pdu._id WHERE part.ct='text/plain' "
                + "AND part.text LIKE ? AND deleted=0" + inThreads + " ORDER BY date DESC", new String[]{like, like});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        values = new ContentValues(values);
        values.remove("disable_merge_local_key");
        int count;
        switch (URI_MATCHER.match(uri)) {
            case CONVERSATIONS:
                count = db.update("threads", values, selection, selectionArgs);
                break;
            case CONVERSATION_MESSAGES:
                long threadId = Long.parseLong(uri.getPathSegments().get(1));
                String inThread = SelectionUtils.concatenateWhere(selection, "thread_id=" + threadId);
                count = db.update("sms", values, inThread, selectionArgs) + db.update("pdu", values, inThread, selectionArgs);
                MmsSmsDatabaseHelper.updateThread(db, threadId);
                break;
            case CANONICAL_ADDRESS:
                count = db.update("canonical_addresses", values, "_id=" + uri.getLastPathSegment(), null);
                break;
            case MESSAGES_BY_PHONE:
                String number = uri.getLastPathSegment();
                String[] args = selectionArgs == null ? new String[]{number}
                        : android.database.DatabaseUtils.appendSelectionArgs(new String[]{number}, selectionArgs);
                count = db.update("sms", values, SelectionUtils.concatenateWhere("address=?", selection), args)
                        + db.update("pdu", values, SelectionUtils.concatenateWhere(
                        "_id IN (SELECT msg_id FROM addr WHERE address=?)", selection), args);
                break;
            default:
                if (table(uri) == null) {
                    throw new UnsupportedOperationException("Cannot update " + uri);
                }
                count = db.update(table(uri), values, selection, selectionArgs);
        }
        if (count > 0) {
            notifyChange(getContext(), uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CONVERSATION_MESSAGES:
                count = ThreadDeleter.getInstance().delete(getContext(), db,
                        Long.parseLong(uri.getPathSegments().get(1)), selection == null || !selection.contains("locked=0"));
                break;
            case CONVERSATIONS:
                count = 0;
                Cursor c = db.query("threads", new String[]{"_id"}, selection, selectionArgs, null, null, null);
                try {
                    while (c.moveToNext()) {
                        count += ThreadDeleter.getInstance().delete(getContext(), db, c.getLong(0), true);
                    }
                } finally {
                    c.close();
                }
                break;
            case OBSOLETE_THREADS:
                count = db.delete("threads", "_id NOT IN (SELECT DISTINCT thread_id FROM sms WHERE thread_id "
                        + "NOT NULL UNION SELECT DISTINCT thread_id FROM pdu WHERE thread_id NOT NULL)", null);
                break;
            default:
                if (table(uri) == null) {
                    throw new UnsupportedOperationException("Cannot delete " + uri);
                }
                count = 0;
                if (match == PRIVATE_ADDRESSES && !SelectionUtils.isCallerSyncAdapter(uri)) {
                    // The addresses the cloud holds stay, marked deleted, for the next sync to delete there.
                    count = MmsSmsDatabaseHelper.markDeleted(db, "private_addresses", selection, selectionArgs);
                    selection = SelectionUtils.concatenateWhere(selection, "source IS NULL");
                }
                count += db.delete(table(uri), selection, selectionArgs);
        }
        if (count > 0) {
            notifyChange(getContext(), uri);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Uri base = uri.buildUpon().clearQuery().build();
        Uri merged = MmsSmsDatabaseHelper.mergeBySource(db, table, uri, base, values);
        long rowId = merged != null ? ContentUris.parseId(merged) : db.insert(table, null, values);
        if (rowId <= 0) {
            return null;
        }
        notifyChange(getContext(), uri);
        return merged != null ? merged : MmsSmsDatabaseHelper.insertedUri(uri, base, "inserted", rowId);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Tells the observers of all three message providers that the store changed. */
    static void notifyChange(Context context, Uri uri) {
        boolean syncToNetwork = !SelectionUtils.isCallerSyncAdapter(uri);
        context.getContentResolver().notifyChange(MmsSmsContract.CONTENT_URI, null, syncToNetwork);
        context.getContentResolver().notifyChange(SmsProviderContract.CONTENT_URI, null, syncToNetwork);
        context.getContentResolver().notifyChange(MmsProvider.CONTENT_URI, null, syncToNetwork);
    }

    /**
     * The id of the address in canonical_addresses, inserting it when it is new. Phone numbers
     * match loosely (the same number with or without country code or separators); other
     * addresses, such as email, match ignoring case.
     */
    public static long getRecipientId(MmsSmsDatabaseHelper helper, String address) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isEmail = address.indexOf('@') >= 0;
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (isEmail ? address.equalsIgnoreCase(known) : PhoneNumberUtils.compare(address, known)) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues(1);
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    /** The recipient ids of the addresses, sorted and separated by spaces. */
    private static String getRecipientIds(MmsSmsDatabaseHelper helper, Collection<String> recipients) {
        TreeSet<Long> ids = new TreeSet<Long>();
        for (String recipient : recipients) {
            if (!TextUtils.isEmpty(recipient)) {
                ids.add(getRecipientId(helper, recipient));
            }
        }
        return TextUtils.join(" ", ids);
    }

    /**
     * A cursor with the given projection over the thread of exactly these recipients. A missing
     * thread is created when create is true, with its type, date and snippet set from the rest;
     * the thread of one service number (a short code or an SP number, not the finance report's
     * own) is a service provider's (sp_type 1).
     */
    public static Cursor getOrCreateThreadId(Context context, List<String> recipients, String[] projection,
            int type, boolean create, long date, String snippet, int snippetCs) {
        MmsSmsDatabaseHelper helper = MmsSmsDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        String recipientIds = getRecipientIds(helper, recipients == null ? new ArrayList<String>() : recipients);
        if (TextUtils.isEmpty(recipientIds)) {
            return new MatrixCursor(projection);
        }
        Cursor cursor = db.query("threads", projection, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
        if (cursor.getCount() == 0 && create) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("recipient_ids", recipientIds);
            values.put("type", type);
            values.put("date", date);
            values.put("snippet", snippet);
            values.put("snippet_cs", snippetCs);
            String address = recipients.size() == 1 ? recipients.get(0) : null;
            values.put("sp_type", ContactFilter.isSpecialNumber(address) && !FinanceAccount.isFinanceNumber(address) ? 1 : 0);
            db.insert("threads", null, values);
            cursor = db.query("threads", projection, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
        }
        return cursor;
    }

    /** The id of the thread of exactly these recipients, created when missing. */
    static long getOrCreateThreadId(Context context, Collection<String> recipients) {
        Cursor cursor = getOrCreateThreadId(context, new ArrayList<String>(recipients), new String[]{"_id"}, 0, true,
                System.currentTimeMillis(), null, 0);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
