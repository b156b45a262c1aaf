/*
 * Reads and writes per-address rows in the blessing_sms_userinfo table of the MMS/SMS database,
 * which hold a nickname, a blessing message and a last sent time. Every lookup and insert runs the
 * address through normalizeNumber first, so differently formatted forms of one number reach the
 * same row. The read helpers open a cursor through getAdressNickNameCursor, take one column from
 * the first matching row and close the cursor. The update methods find a row by its _id, which
 * getIdByAddress supplies, while the insert methods add a new row by address.
 */
package com.android.contacts.util;

import app.util.IoUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.telephony.PhoneNumberUtils2;

public class NickNameUtils {
    private static final String TAG = "NickNameUtils";

    /**
     * Returns null both when no row matches and when the first matching row has no nickname; the
     * cursor is closed in finally even if the query or the read throws.
     */
    public static String getNickNameFromDB(Context context, String address) {
        String nickName = null;
        Cursor cursor = null;
        try {
            cursor = getAdressNickNameCursor(context, address);
            if (cursor != null && cursor.moveToFirst()) {
                nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return nickName;
    }

    public static String getBlessingMessageFromDB(Context context, String address) {
        String msg = null;
        Cursor cursor = null;
        try {
            cursor = getAdressNickNameCursor(context, address);
            if (cursor != null && cursor.moveToFirst()) {
                msg = cursor.getString(cursor.getColumnIndex("blessing_message"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return msg;
    }

    /**
     * Returns a boxed Long so that null can mean no row matched the address.
     */
    public static Long getLastSentTimeFromDB(Context context, String address) {
        Long infoStamp = null;
        Cursor cursor = null;
        try {
            cursor = getAdressNickNameCursor(context, address);
            if (cursor != null && cursor.moveToFirst()) {
                infoStamp = Long.valueOf(cursor.getLong(cursor.getColumnIndex("last_sent_time")));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return infoStamp;
    }

    /**
     * Returns -1 when no row matches; if several rows match, only the first row's _id is reported.
     */
    public static long getIdByAddress(Context context, String address) {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = getAdressNickNameCursor(context, address);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return id;
    }

    /**
     * Returns every column of all rows whose address equals the normalized number; the caller owns
     * the cursor and must close it, as the getters above do with closeQuietly.
     */
    public static Cursor getAdressNickNameCursor(Context context, String address) {
        MmsSmsDatabaseHelper hdlr = MmsSmsDatabaseHelper.getInstance(context);
        Cursor cursor = hdlr.getReadableDatabase().query("blessing_sms_userinfo", null, "address=?", new String[]{PhoneNumberUtils2.normalizeNumber(address)}, null, null, null);
        return cursor;
    }

    /**
     * Selects rows sent strictly after the given time, with the long turned into a string because
     * selection arguments are strings. The caller must close the returned cursor.
     */
    public static Cursor getAdressLastSentTimeCursor(Context context, long lastSentTime) {
        MmsSmsDatabaseHelper hdlr = MmsSmsDatabaseHelper.getInstance(context);
        Cursor cursor = hdlr.getReadableDatabase().query("blessing_sms_userinfo", null, "last_sent_time>?", new String[]{String.valueOf(lastSentTime)}, null, null, null);
        return cursor;
    }

    /**
     * A null or empty address is skipped without logging. Each insert adds a new row with only the
     * address and nickname set, so the other columns of that row stay empty; a failed insert,
     * which returns -1, is only logged.
     */
    public static void insertNickNameToDb(Context context, String address, String nickName) {
        if (!TextUtils.isEmpty(address)) {
            SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues(2);
            values.put("address", PhoneNumberUtils2.normalizeNumber(address));
            values.put("nick_name", nickName);
            if (db.insert("blessing_sms_userinfo", null, values) <= 0) {
                LogHelper.e("NickNameUtils", "insert nickname into blessing_sms_userinfo error ");
            }
        }
    }

    /**
     * Sets the nickname on the row with this _id; an id that matches no row changes nothing and
     * reports nothing.
     */
    public static void updateNickNameInDb(Context context, long id, String nickName) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nick_name", nickName);
        db.update("blessing_sms_userinfo", values, "_id = " + id, null);
    }

    /**
     * Follows the same pattern as insertNickNameToDb, filling blessing_message instead of
     * nick_name.
     */
    public static void insertBlessingMessageToDb(Context context, String address, String msg) {
        if (!TextUtils.isEmpty(address)) {
            SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues(2);
            values.put("address", PhoneNumberUtils2.normalizeNumber(address));
            values.put("blessing_message", msg);
            if (db.insert("blessing_sms_userinfo", null, values) <= 0) {
                LogHelper.e("NickNameUtils", "insert blessing message into blessing_sms_userinfo error ");
            }
        }
    }

    public static void updateBlessingMessageInDb(Context context, long id, String msg) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("blessing_message", msg);
        db.update("blessing_sms_userinfo", values, "_id = " + id, null);
    }

    /**
     * Follows the same pattern, storing the time as a boxed Long in last_sent_time.
     */
    public static void insertLastSentTimeToDb(Context context, String address, long infoStamp) {
        if (!TextUtils.isEmpty(address)) {
            SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues(2);
            values.put("address", PhoneNumberUtils2.normalizeNumber(address));
            values.put("last_sent_time", Long.valueOf(infoStamp));
            if (db.insert("blessing_sms_userinfo", null, values) <= 0) {
                LogHelper.e("NickNameUtils", "insert festival last sent time into blessing_sms_userinfo error ");
            }
        }
    }

    /**
     * Updates by _id, in the same way as the nickname and blessing message updates.
     */
    public static void updateLastSentTimeInDb(Context context, long id, long infoStamp) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("last_sent_time", Long.valueOf(infoStamp));
        db.update("blessing_sms_userinfo", values, "_id = " + id, null);
    }
}
