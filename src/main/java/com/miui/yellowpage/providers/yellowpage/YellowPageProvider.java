package com.miui.yellowpage.providers.yellowpage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.miui.yellowpage.model.LabeledValue;
import com.miui.yellowpage.query.WebServiceHandler;
import com.miui.yellowpage.service.ContentCache;
import com.miui.yellowpage.service.NetworkLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import mifx.miui.provider.yellowpage.YellowPageHelper;
import mifx.miui.provider.yellowpage.model.SitePhone;
import mifx.miui.provider.yellowpage.model.YellowPageSite;
import mifx.miui.provider.yellowpage.request.JsonRequest;
import mifx.miui.provider.yellowpage.utils.ThreadPoolHelper;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;

/**
 * The yellow page store (authority com.miui.mmslite.yellowpage): sites, their numbers in
 * phone_lookup, providers, categories and marks, caches, statistics and the versions of the
 * cloud data; web/... files serve the yellow page web pages.
 */
public class YellowPageProvider extends ContentProvider {
    private static final String AUTHORITY = "com.miui.mmslite.yellowpage";
    private static final String[] TABLES = {"yellow_page", "phone_lookup", "provider", "antispam_category", "cache",
            "data_status", "statistic", "uuid", "call_mark", "number_update", "number_queries", "t9_lookup", "white_list"};
    private static final int PHONE_LOOKUP_NUMBER = 100;
    private static final int CALL_MARK_NUMBER = 101;
    private static final int BANNER = 102;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
        MATCHER.addURI(AUTHORITY, "hot_categories", 0);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP_NUMBER);
        MATCHER.addURI(AUTHORITY, "call_mark/number/*", CALL_MARK_NUMBER);
        MATCHER.addURI(AUTHORITY, "banner", BANNER);
    }

    private SQLiteOpenHelper mHelper;
    private NetworkLocator mLocator;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        mLocator = new NetworkLocator(getContext());
        new ThumbnailManager(getContext()).extractThumbnails();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table;
        if (match == BANNER) {
            // The cached banners now; observers of BANNER_URI hear of fresh ones.
            ThreadPoolHelper.execute(new BannerFetchTask(this, mHelper.getWritableDatabase(), getContext()));
            table = "cache";
            selection = "cache_key=?";
            selectionArgs = new String[] {ContentCache.hotModulesKey};
        } else {
            table = tableOf(uri, match);
        }
        if (match == PHONE_LOOKUP_NUMBER || match == CALL_MARK_NUMBER) {
            selection = numberSelection(selection);
            selectionArgs = numberArgs(uri, selectionArgs);
        }
        Cursor cursor = mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri, MATCHER.match(uri));
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        if ("yellow_page".equals(table)) {
            indexPhones(db, values.getAsLong("yid"), values.getAsString("content"));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = tableOf(uri, match);
        if (match == PHONE_LOOKUP_NUMBER || match == CALL_MARK_NUMBER) {
            selection = numberSelection(selection);
            selectionArgs = numberArgs(uri, selectionArgs);
        }
        int count = mHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == PHONE_LOOKUP_NUMBER || match == CALL_MARK_NUMBER) {
            selection = numberSelection(selection);
            selectionArgs = numberArgs(uri, selectionArgs);
        }
        int count = mHelper.getWritableDatabase().update(tableOf(uri, match), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Requests the provider makes carry the location id of the city the device is in, when known.
     */
    void prepareRequest(JsonRequest request) {
        LabeledValue city = mLocator.getLastKnownCity();
        if (city != null) {
            request.addParam("locId", city.getValue());
        }
    }

    void executeRequest(JsonRequest request) {
        YellowPageLog.debug("YellowPageProvider", "request status: " + request.getStatus());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * web/static/... are the downloaded web page files; web/method/params answers a web page call.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uri.getPathSegments().size() < 2 || !"web".equals(uri.getPathSegments().get(0))) {
            throw new FileNotFoundException(uri.toString());
        }
        String path = WebServiceHandler.getStaticFilePath(getContext(), uri.toString());
        if (path != null) {
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        byte[] data = WebServiceHandler.handleRequest(getContext(), uri);
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("web", null, getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private static String tableOf(Uri uri, int match) {
        if (match == PHONE_LOOKUP_NUMBER || match == CALL_MARK_NUMBER) {
            return TABLES[match == PHONE_LOOKUP_NUMBER ? 1 : 8];
        }
        if (match < 0 || match >= TABLES.length) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    private static String numberSelection(String selection) {
        return selection == null ? "normalized_number=?" : "normalized_number=? AND (" + selection + ")";
    }

    private String[] numberArgs(Uri uri, String[] selectionArgs) {
        String number = YellowPageHelper.normalizeNumber(getContext(), uri.getLastPathSegment());
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = number;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    /**
     * phone_lookup holds one row for each number of the site.
     */
    private void indexPhones(SQLiteDatabase db, Long yid, String content) {
        db.delete("phone_lookup", "yid=?", new String[] {String.valueOf(yid)});
        YellowPageSite site = content == null ? null : YellowPageSite.fromJson(content);
        if (site == null) {
            return;
        }
        for (SitePhone phone : site.getPhones()) {
            ContentValues values = new ContentValues();
            values.put("normalized_number", YellowPageHelper.normalizeNumber(getContext(), phone.getNumber()));
            values.put("yid", yid);
            values.put("photo_url", site.getPhoto());
            values.put("thumbnail_url", site.getThumbnail());
            values.put("yellow_page_name", site.getName());
            db.insert("phone_lookup", null, values);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "yellowpage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE yellow_page (_id INTEGER PRIMARY KEY, yid INTEGER UNIQUE, content TEXT, hotCatId TEXT,"
                    + " hotSort INTEGER, type INTEGER, update_time INTEGER)");
            db.execSQL("CREATE TABLE phone_lookup (_id INTEGER PRIMARY KEY, normalized_number TEXT, yid INTEGER,"
                    + " photo_url TEXT, thumbnail_url TEXT, yellow_page_name TEXT)");
            db.execSQL("CREATE TABLE provider (_id INTEGER PRIMARY KEY, pid INTEGER UNIQUE, name TEXT, icon_big BLOB, icon BLOB)");
            db.execSQL("CREATE TABLE antispam_category (_id INTEGER PRIMARY KEY, cid INTEGER UNIQUE, names TEXT, type INTEGER)");
            db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY, cache_key TEXT UNIQUE, content TEXT)");
            db.execSQL("CREATE TABLE data_status (_id INTEGER PRIMARY KEY, mime_type TEXT, data TEXT)");
            db.execSQL("CREATE TABLE statistic (_id INTEGER PRIMARY KEY, data TEXT, date INTEGER)");
            db.execSQL("CREATE TABLE uuid (uuid TEXT)");
            db.execSQL("CREATE TABLE call_mark (_id INTEGER PRIMARY KEY, number TEXT, normalized_number TEXT, cid INTEGER,"
                    + " type INTEGER, pid INTEGER, upload INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE number_update (_id INTEGER PRIMARY KEY, number TEXT UNIQUE, update_time INTEGER)");
            db.execSQL("CREATE TABLE number_queries (_id INTEGER PRIMARY KEY, number TEXT UNIQUE, query_status INTEGER)");
            db.execSQL("CREATE TABLE t9_lookup (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, yid INTEGER, tag TEXT, pinyin TEXT)");
            db.execSQL("CREATE TABLE white_list (_id INTEGER PRIMARY KEY, number TEXT UNIQUE)");
            db.execSQL("CREATE TRIGGER yellow_page_deleted AFTER DELETE ON yellow_page"
                    + " BEGIN DELETE FROM phone_lookup WHERE yid=old.yid; END");
            ContentValues values = new ContentValues();
            values.put("uuid", UUID.randomUUID().toString());
            db.insert("uuid", null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
