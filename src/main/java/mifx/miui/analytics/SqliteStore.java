package mifx.miui.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the events in the "events" table of the day's database.
 */
class SqliteStore implements Store {
    private static final String TABLE = "events";

    private EventDbHelper helper;
    private SQLiteDatabase db;

    @Override
    public void open(Context context, String dbName) {
        helper = new EventDbHelper(context, dbName, TABLE, 1);
        db = helper.getWritableDatabase();
    }

    @Override
    public void close() {
        if (helper != null) {
            helper.close();
            helper = null;
            db = null;
        }
    }

    @Override
    public void write(Integer type, String event_id, String param, String time, String value) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("event_id", event_id);
            values.put("param", param);
            values.put("time", time);
            values.put("value", value);
            db.insert(TABLE, null, values);
        }
    }
}
