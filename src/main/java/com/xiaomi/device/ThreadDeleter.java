package com.xiaomi.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.stat.event.StatRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of analytics records: table "events" of the database "mistat.db".
 */
public class ThreadDeleter {
    private static final String TABLE = "events";
    private static final String[] COLUMNS = {"category", "event_key", "ts", "type", "value", "extra"};
    private static StoreHelper helper;

    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new StoreHelper(AppInfo.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public void insertRecord(StatRecord record) {
        ContentValues values = new ContentValues();
        values.put("category", record.category);
        values.put("event_key", record.key);
        values.put("ts", record.timeStamp);
        values.put("type", record.type);
        values.put("value", record.value);
        values.put("extra", record.extra);
        getDatabase().insert(TABLE, null, values);
    }

    /**
     * The newest record of the category and key, or null.
     */
    public StatRecord findRecord(String category, String key) {
        Cursor cursor = getDatabase().query(TABLE, COLUMNS, "category = ? AND event_key = ?",
                new String[]{category, key}, null, null, "ts DESC", "1");
        try {
            return cursor.moveToFirst() ? toRecord(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateRecord(String key, String category, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        getDatabase().update(TABLE, values, "category = ? AND event_key = ?", new String[]{category, key});
    }

    /**
     * Deletes the records up to and including the given time, those an upload has sent.
     */
    public void deleteBefore(long timeStamp) {
        getDatabase().delete(TABLE, "ts <= ?", new String[]{String.valueOf(timeStamp)});
    }

    public int getRecordCount() {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE);
    }

    /**
     * Every record, oldest first.
     */
    public List<StatRecord> getRecords() {
        List<StatRecord> records = new ArrayList<StatRecord>();
        Cursor cursor = getDatabase().query(TABLE, COLUMNS, null, null, null, null, "ts");
        try {
            while (cursor.moveToNext()) {
                records.add(toRecord(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private static StatRecord toRecord(Cursor cursor) {
        StatRecord record = new StatRecord();
        record.category = cursor.getString(0);
        record.key = cursor.getString(1);
        record.timeStamp = cursor.getLong(2);
        record.type = cursor.getString(3);
        record.value = cursor.getString(4);
        record.extra = cursor.getString(5);
        return record;
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, "mistat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT,"
                    + " event_key TEXT, ts INTEGER, type TEXT, value TEXT, extra TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
