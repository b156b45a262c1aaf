package com.xiaomi.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The system's message store (content://sms, content://mms, content://mms-sms) for the tests, in
 * one in-memory database shared by the three authorities.
 */
public class SystemMessageStore extends ContentProvider {
    static SQLiteDatabase sDb;

    /** Registers an empty store under the three authorities. */
    public static void install() {
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, "
                + "type INTEGER, status INTEGER DEFAULT -1, date INTEGER, date_sent INTEGER DEFAULT 0, "
                + "read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, association_id INTEGER)");
        sDb.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, thread_id INTEGER, msg_box INTEGER, "
                + "m_type INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, m_id TEXT, m_size INTEGER, st INTEGER, "
                + "sub TEXT, sub_cs INTEGER, read INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, ct_t TEXT, "
                + "ct_l TEXT, exp INTEGER)");
        sDb.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
        sDb.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, cid TEXT, "
                + "cl TEXT, text TEXT)");
        sDb.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY, recipient_ids TEXT, type INTEGER DEFAULT 0)");
        sDb.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
        for (String authority : new String[] {"sms", "mms", "mms-sms"}) {
            Robolectric.setupContentProvider(SystemMessageStore.class, authority);
        }
    }

    /** The table a URI names and the condition its path adds: sms/#, mms/#, mms/#/addr, mms/#/part. */
    private static String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String authority = uri.getAuthority();
        if ("mms-sms".equals(authority)) {
            return new String[] {path.get(0).replace('-', '_'), null};
        }
        if (path.size() == 2) {
            return new String[] {path.get(1), (path.get(1).equals("part") ? "mid = " : "msg_id = ") + path.get(0)};
        }
        return new String[] {authority, path.isEmpty() ? null : "_id = " + path.get(0)};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] target = target(uri);
        return sDb.query(target[0], projection, DatabaseUtils.concatenateWhere(target[1], selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        if (uri.getPathSegments().size() == 2) {
            values.put(target[1].substring(0, target[1].indexOf(' ')), uri.getPathSegments().get(0));
        }
        long id = sDb.insert(target[0], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] target = target(uri);
        return sDb.update(target[0], values, DatabaseUtils.concatenateWhere(target[1], selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] target = target(uri);
        return sDb.delete(target[0], DatabaseUtils.concatenateWhere(target[1], selection), args);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
