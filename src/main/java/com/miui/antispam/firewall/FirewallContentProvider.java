package com.miui.antispam.firewall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsContract;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;

import java.util.ArrayList;

import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * The firewall store, authority mmslite_firewall: the blacklist and whitelist (_id, number,
 * display_number, notes, state, isdisplay), the keywords and accounts (_id, data), the log of what
 * was blocked, and blocked_threads, the blocked SMS of the message store grouped by sender.
 * A path ending in a segment after the table is a number on query, matched loosely or by a
 * prefix entry such as "138*", and a row id on update and delete.
 */
public class FirewallContentProvider extends ContentProvider {
    private static final String LIST_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
            + "display_number TEXT, notes TEXT, state INTEGER DEFAULT 0, isdisplay INTEGER DEFAULT 1";
    private static final String BLOCKED_THREADS = "(SELECT thread_id AS _id, address, MAX(date) AS date, "
            + "COUNT(*) AS message_count, SUM(read=0) AS unread_count, body AS snippet, 0 AS snippet_cs "
            + "FROM sms WHERE block_type>1 AND deleted=0 GROUP BY address) AS blocked_threads";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "firewall.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE blacklist (" + LIST_COLUMNS + ")");
                db.execSQL("CREATE TABLE whitelist (" + LIST_COLUMNS + ")");
                db.execSQL("CREATE TABLE keyword (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
                db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
                db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
                        + "date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if ("blocked_threads".equals(table) || "blacklist".equals(table) || "whitelist".equals(table)
                || "keyword".equals(table) || "account".equals(table) || "log".equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** The selection with the row id of a path such as blacklist/7 added. */
    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        Context context = getContext();
        if ("blocked_threads".equals(table)) {
            Cursor cursor = MmsSmsDatabaseHelper.getInstance(context).getReadableDatabase().query(BLOCKED_THREADS,
                    projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(context.getContentResolver(), MmsSmsContract.CONTENT_URI);
            return cursor;
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (uri.getPathSegments().size() > 1) {
            String key = uri.getLastPathSegment();
            if ("blacklist".equals(table) || "whitelist".equals(table)) {
                String match = matching(db, table, key);
                selection = TextUtils.isEmpty(selection) ? match : "(" + selection + ") AND " + match;
            } else {
                selection = withId(uri, selection);
            }
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    /**
     * "_id IN (...)" of the entries that match the number: the same number in any format, or a
     * prefix entry ending in '*' that the normalized number starts with.
     */
    private static String matching(SQLiteDatabase db, String table, String number) {
        String normalized = PhoneNumberUtils2.normalizeNumber(number);
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = db.query(table, new String[]{"_id", "number"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String entry = cursor.getString(1);
                if (TextUtils.isEmpty(entry)) {
                    continue;
                }
                boolean prefix = entry.endsWith("*") && !entry.startsWith("***");
                String head = entry.substring(0, entry.length() - 1);
                if (prefix ? normalized.startsWith(head) || number.startsWith(head)
                        : entry.equals(number) || PhoneNumberUtils.compare(entry, normalized)) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        return "_id IN (" + TextUtils.join(",", ids) + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, withId(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), withId(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(
                Uri.parse("content://mmslite_firewall/" + uri.getPathSegments().get(0)), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
