package com.android.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.mms.MmsApp;
import com.android.mms.ui.FestivalSincereMessageListAdapter;
import com.android.mms.ui.SincereMessageItem;
import com.xiaomi.mms.utils.log.LogHelper;

/**
 * The festival content on this device: the tables FestivalUpdater fills from the greeting servers,
 * with the queries the festival screens make. A server request that fails is logged and answered
 * false (or -1); what is stored stays as it was.
 */
public class FestivalDatabase extends SQLiteOpenHelper {
    private static final String TAG = "FestivalDatabase";
    private static final String DATABASE_NAME = "festival.db";
    private static final int DATABASE_VERSION = 1;
    private static FestivalDatabase sInstance;
    private final Context mContext;
    private final FestivalUpdater mUpdater;

    public static class CoupletItem {
        public String left;
        public String right;
        public String top;
    }

    public static class CtsItem {
        public String keyword;
        public int position;
        public String text;
    }

    private FestivalDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mUpdater = new FestivalUpdater(context, getWritableDatabase());
    }

    /** One database per application object. */
    public static synchronized FestivalDatabase getInstance() {
        if (sInstance == null || sInstance.mContext != MmsApp.getApplication()) {
            sInstance = new FestivalDatabase(MmsApp.getApplication());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, category_id INTEGER, row INTEGER, "
                + "title TEXT, image_id INTEGER, desc_image_id INTEGER, image_text TEXT, sms_count INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, message_id INTEGER, category_id INTEGER, text TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, type INTEGER, url TEXT, data BLOB)");
        db.execSQL("CREATE TABLE easterEggs (_id INTEGER PRIMARY KEY, begin_date INTEGER, end_date INTEGER, "
                + "key_words TEXT, animation_id INTEGER)");
        db.execSQL("CREATE TABLE couplet_types (_id INTEGER PRIMARY KEY, type_id INTEGER, count INTEGER, "
                + "title TEXT, desc_text TEXT, completed INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE couplet (_id INTEGER PRIMARY KEY, couplet_id INTEGER, left TEXT, right TEXT, "
                + "top TEXT, type INTEGER, tag TEXT, name TEXT)");
        db.execSQL("CREATE TABLE textpicture_types (_id INTEGER PRIMARY KEY, type_id INTEGER, count INTEGER, "
                + "title TEXT, desc_text TEXT)");
        db.execSQL("CREATE TABLE textpicture (_id INTEGER PRIMARY KEY, textpic_id INTEGER, type INTEGER, "
                + "pos TEXT, text TEXT, tag TEXT, name TEXT)");
        // type is a list of type ids, each between '|' characters; ptime is in seconds.
        db.execSQL("CREATE TABLE sinceremessage_types (_id INTEGER PRIMARY KEY, type_id INTEGER, count INTEGER, "
                + "title TEXT, marker INTEGER, completed INTEGER DEFAULT 0, odr INTEGER, grp TEXT)");
        db.execSQL("CREATE TABLE sinceremessage (_id INTEGER PRIMARY KEY, message_id INTEGER UNIQUE, type TEXT, "
                + "text TEXT, tag TEXT, name TEXT, popularity INTEGER DEFAULT 0, ptime INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE cts (_id INTEGER PRIMARY KEY, keyword TEXT, type INTEGER, position INTEGER, "
                + "text TEXT, UNIQUE (keyword, type, position, text))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /** -1 stands for every type. Null when nothing is stored. */
    public CoupletItem getOneRandomCouplet(int type) {
        Cursor cursor = type == -1
                ? rawQuery("SELECT left, right, top FROM couplet ORDER BY RANDOM() LIMIT 1", null)
                : rawQuery("SELECT left, right, top FROM couplet WHERE type = ? ORDER BY RANDOM() LIMIT 1",
                        new String[] {String.valueOf(type)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CoupletItem couplet = new CoupletItem();
            couplet.left = cursor.getString(0);
            couplet.right = cursor.getString(1);
            couplet.top = cursor.getString(2);
            return couplet;
        } finally {
            cursor.close();
        }
    }

    /** A stored couplet type, or -1 when none is stored. */
    public int getRandomCoupletType() {
        Cursor cursor = rawQuery("SELECT type_id FROM couplet_types ORDER BY RANDOM() LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** -1 stands for every type. Null when nothing is stored. */
    public SincereMessageItem getOneRandomSincereMessage(int type) {
        Cursor cursor = type == -1
                ? rawQuery("SELECT * FROM sinceremessage ORDER BY RANDOM() LIMIT 1", null)
                : rawQuery("SELECT * FROM sinceremessage WHERE type LIKE ? ORDER BY RANDOM() LIMIT 1",
                        new String[] {"%|" + type + "|%"});
        try {
            return cursor.moveToFirst() ? FestivalSincereMessageListAdapter.getSincereMessageItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The messages of a type are stored without a gap from its marker on, so a list shows those
     * with a greater id than the one returned; -1 once the type is complete.
     */
    public int getSincereMessageMarkerForQuery(int type) {
        try {
            int marker = mUpdater.getSincereMessageMarkerWithAllType(type);
            return marker == -1 ? -1 : marker - 1;
        } catch (Exception e) {
            LogHelper.error(TAG, "no marker for sincere message type " + type, e);
            return Integer.MAX_VALUE;
        }
    }

    public int getCtsMessageCount(String keyword, int type, int position) {
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM cts WHERE keyword = ? AND type = ? AND position = ?",
                new String[] {keyword, String.valueOf(type), String.valueOf(position)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Null when nothing is stored for the keyword and options. */
    public CtsItem getOneRandomCtsMessageFromDB(String keyword, int type, int position) {
        Cursor cursor = rawQuery("SELECT keyword, position, text FROM cts WHERE keyword = ? AND type = ? "
                + "AND position = ? ORDER BY RANDOM() LIMIT 1",
                new String[] {keyword, String.valueOf(type), String.valueOf(position)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CtsItem cts = new CtsItem();
            cts.keyword = cursor.getString(0);
            cts.position = cursor.getInt(1);
            cts.text = cursor.getString(2);
            return cts;
        } finally {
            cursor.close();
        }
    }

    /** The number of messages the server gave, or -1 when the request failed. */
    public int getMoreCtsMessagesFromServer(String keyword, int type, int position) {
        try {
            return mUpdater.getMoreCtsMessagesFromServer(keyword, type, position);
        } catch (Exception e) {
            LogHelper.error(TAG, "getting more cts messages failed", e);
            return -1;
        }
    }

    public boolean updateCoupletsFromServer() {
        try {
            mUpdater.updateCoupletsFromServer();
            return true;
        } catch (Exception e) {
            LogHelper.error(TAG, "updating couplets failed", e);
            return false;
        }
    }

    public boolean getMoreCoupletsFromServer(int type) {
        try {
            mUpdater.getMoreCoupletsFromServer(type);
            return true;
        } catch (Exception e) {
            LogHelper.error(TAG, "getting more couplets failed", e);
            return false;
        }
    }

    public boolean updateTextPicturesFromServer() {
        try {
            mUpdater.updateTextPicturesFromServer();
            return true;
        } catch (Exception e) {
            LogHelper.error(TAG, "updating text pictures failed", e);
            return false;
        }
    }

    public boolean getMoreTextPicturesFromServer(int type) {
        try {
            mUpdater.getMoreTextPicturesFromServer(type);
            return true;
        } catch (Exception e) {
            LogHelper.error(TAG, "getting more text pictures failed", e);
            return false;
        }
    }

    /** True when a new version of the sincere messages was stored. */
    public boolean updateSincereMessageFromServer() {
        try {
            return mUpdater.updateSincereMessagesFromServer();
        } catch (Exception e) {
            LogHelper.error(TAG, "updating sincere messages failed", e);
            return false;
        }
    }

    public boolean getMoreSincereMessagesFromServer(int type) {
        try {
            mUpdater.getMoreSincereMessagesFromServer(type);
            return true;
        } catch (Exception e) {
            LogHelper.error(TAG, "getting more sincere messages failed", e);
            return false;
        }
    }

    /** ids is a comma separated list of message ids. */
    public boolean updateSincereMessagePopularityFromServer(String ids) {
        try {
            return mUpdater.updateSincereMessagePopularityFromServer(ids);
        } catch (Exception e) {
            LogHelper.error(TAG, "updating popularity failed", e);
            return false;
        }
    }
}
