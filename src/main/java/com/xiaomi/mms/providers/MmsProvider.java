package com.xiaomi.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.FileObserver;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The app's MMS store: the pdu rows, their parts (binary data in files under the app's "parts"
 * directory) and their addresses. A new message joins the thread of its "addresses" value; a
 * new or rewritten part asks MakeMmsPreviewService for a fresh preview of its message.
 */
public class MmsProvider extends ContentProvider {
    static final String AUTHORITY = "com.xiaomi.mms.providers.MmsProvider";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final String ACTION_MAKE_PREVIEW = "com.xiaomi.mms.providers.Telephony.MAKE_MMS_PREVIEW";
    private static final int ALL = 0;
    private static final int ID = 1;
    private static final int MSG_PARTS = 2;
    private static final int MSG_ADDR = 3;
    private static final int PARTS = 4;
    private static final int PART_ID = 5;
    /** Box paths match 10 + the msg_box they hold; their items 20 + the box. */
    private static final String[] BOXES = {null, "inbox", "sent", "drafts", "outbox"};
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, null, ALL);
        URI_MATCHER.addURI(AUTHORITY, "#", ID);
        URI_MATCHER.addURI(AUTHORITY, "#/part", MSG_PARTS);
        URI_MATCHER.addURI(AUTHORITY, "#/addr", MSG_ADDR);
        URI_MATCHER.addURI(AUTHORITY, "part", PARTS);
        URI_MATCHER.addURI(AUTHORITY, "part/#", PART_ID);
        for (int box = 1; box < BOXES.length; box++) {
            URI_MATCHER.addURI(AUTHORITY, BOXES[box], 10 + box);
            URI_MATCHER.addURI(AUTHORITY, BOXES[box] + "/#", 20 + box);
        }
    }

    MmsSmsDatabaseHelper mDbHelper;
    /** Watchers of part files being written, by path; each ends after its first event. */
    private final HashMap<String, FileObserver> mPartObservers = new HashMap<String, FileObserver>();

    @Override
    public boolean onCreate() {
        mDbHelper = MmsSmsDatabaseHelper.getInstance(getContext());
        return true;
    }

    /** The address type of a message's other party: TO (151) for a send request, else FROM (137). */
    public static int getAddressType(int mType) {
        return mType == 128 ? 151 : 137;
    }

    /** The pdu selection a URI adds for its id or box, or null. */
    private static String pduSelection(Uri uri, int match) {
        if (match == ID) {
            return "_id=" + uri.getLastPathSegment();
        } else if (match > 10 && match < 20) {
            return "msg_box=" + (match - 10);
        } else if (match > 20) {
            return "msg_box=" + (match - 20) + " AND _id=" + uri.getLastPathSegment();
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor;
        switch (match) {
            case MSG_PARTS:
                cursor = db.query("part", projection, SelectionUtils.concatenateWhere(selection,
                        "mid=" + uri.getPathSegments().get(0)), selectionArgs, null, null, sortOrder == null ? "seq" : sortOrder);
                break;
            case MSG_ADDR:
                cursor = db.query("addr", projection, SelectionUtils.concatenateWhere(selection,
                        "msg_id=" + uri.getPathSegments().get(0)), selectionArgs, null, null, sortOrder);
                break;
            case PARTS:
                cursor = db.query("part", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PART_ID:
                cursor = db.query("part", projection, SelectionUtils.concatenateWhere(selection,
                        "_id=" + uri.getLastPathSegment()), selectionArgs, null, null, sortOrder);
                break;
            default:
                String where = SelectionUtils.concatenateWhere(selection, SmsProvider.visibility(uri, "pdu"));
                cursor = db.query("pdu", projection, SelectionUtils.concatenateWhere(where, pduSelection(uri, match)),
                        selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        ContentValues values = new ContentValues(initialValues);
        values.remove("disable_merge_local_key");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (match == MSG_PARTS) {
            return insertPart(db, Long.parseLong(uri.getPathSegments().get(0)), values);
        } else if (match == MSG_ADDR) {
            values.put("msg_id", uri.getPathSegments().get(0));
            long rowId = db.insert("addr", null, values);
            return rowId > 0 ? Uri.withAppendedPath(uri, String.valueOf(rowId)) : null;
        } else if (match != ALL && (match < 10 || match > 20)) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        MmsSmsDatabaseHelper.markSyncState(uri, values);
        HashSet<String> addresses = SelectionUtils.extractAddressSet(values);
        values.remove("addresses");
        if (match > 10) {
            values.put("msg_box", match - 10);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis() / 1000);
        }
        if (!values.containsKey("account") && SelectionUtils.sAccountName != null) {
            values.put("account", SelectionUtils.sAccountName);
        }
        Integer msPart = values.getAsInteger("date_ms_part");
        values.put("date_full", values.getAsLong("date") * 1000 + (msPart == null ? 0 : msPart));
        Long threadId = values.getAsLong("thread_id");
        if ((threadId == null || threadId <= 0) && !addresses.isEmpty()) {
            threadId = MmsSmsProvider.getOrCreateThreadId(getContext(), addresses);
            values.put("thread_id", threadId);
        }
        Uri merged = MmsSmsDatabaseHelper.mergeBySource(db, "pdu", uri, CONTENT_URI, values);
        if (merged != null) {
            MmsSmsProvider.notifyChange(getContext(), uri);
            return merged;
        }
        if (SelectionUtils.isCallerSyncAdapter(uri) && !TextUtils.isEmpty(values.getAsString("file_id"))) {
            // A message the cloud sync brings down comes with the file id of its body, which the
            // sync downloads next.
            values.put("need_download", 1);
        }
        long rowId = db.insert("pdu", null, values);
        if (rowId <= 0) {
            return null;
        }
        Integer mType = values.getAsInteger("m_type");
        ContentValues addr = new ContentValues();
        addr.put("msg_id", rowId);
        addr.put("type", getAddressType(mType == null ? 0 : mType));
        addr.put("charset", 106);
        for (String address : addresses) {
            addr.put("address", address);
            db.insert("addr", null, addr);
        }
        if (threadId != null) {
            MmsSmsDatabaseHelper.updateThread(db, threadId);
        }
        MmsSmsProvider.notifyChange(getContext(), uri);
        return MmsSmsDatabaseHelper.insertedUri(uri, CONTENT_URI, "inserted", rowId);
    }

    /** Text and SMIL parts hold their text inline; other parts get a file for their data. */
    private Uri insertPart(SQLiteDatabase db, long messageId, ContentValues values) {
        values.put("mid", messageId);
        String contentType = values.getAsString("ct");
        boolean inline = "text/plain".equals(contentType) || "application/smil".equals(contentType);
        String path = values.getAsString("_data");
        if (!inline && TextUtils.isEmpty(path)) {
            File file = new File(getContext().getDir("parts", 0), "PART_" + System.nanoTime());
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            path = file.getPath();
            values.put("_data", path);
        }
        long rowId = db.insert("part", null, values);
        if (rowId <= 0) {
            return null;
        }
        if (inline) {
            requestPreview(messageId);
        } else {
            // The preview is made once the data has been written into the file.
            FileObserver observer = new MmsPreviewObserver(this, path, FileObserver.CLOSE_WRITE, messageId);
            mPartObservers.put(path, observer);
            observer.startWatching();
        }
        return Uri.withAppendedPath(CONTENT_URI, "part/" + rowId);
    }

    private void requestPreview(long messageId) {
        Intent intent = new Intent(ACTION_MAKE_PREVIEW);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("_id", messageId);
        getContext().startService(intent);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (SelectionUtils.match(URI_MATCHER, uri) != PART_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        Cursor c = mDbHelper.getReadableDatabase().query("part", new String[]{"_data"},
                "_id=" + uri.getLastPathSegment(), null, null, null, null);
        String path;
        try {
            path = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        ContentValues values = new ContentValues(initialValues);
        values.remove("disable_merge_local_key");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        if (match == PART_ID) {
            count = db.update("part", values, SelectionUtils.concatenateWhere(selection,
                    "_id=" + uri.getLastPathSegment()), selectionArgs);
        } else if (match == PARTS || match == MSG_PARTS || match == MSG_ADDR) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        } else {
            MmsSmsDatabaseHelper.markSyncState(uri, values);
            // A message keeps the addresses it was stored with.
            values.remove("addresses");
            String where = SelectionUtils.concatenateWhere(selection, pduSelection(uri, match));
            count = MmsSmsDatabaseHelper.updateMessages(db, "pdu", values, where, selectionArgs);
        }
        if (count > 0) {
            MmsSmsProvider.notifyChange(getContext(), uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = SelectionUtils.match(URI_MATCHER, uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        if (match == PART_ID || match == MSG_PARTS || match == PARTS) {
            String where = match == PART_ID ? "_id=" + uri.getLastPathSegment()
                    : match == MSG_PARTS ? "mid=" + uri.getPathSegments().get(0) : null;
            count = deleteParts(db, SelectionUtils.concatenateWhere(selection, where), selectionArgs);
        } else if (match == MSG_ADDR) {
            throw new UnsupportedOperationException("Cannot delete " + uri);
        } else {
            String where = SelectionUtils.concatenateWhere(selection, pduSelection(uri, match));
            count = MmsSmsDatabaseHelper.deleteMessages(db, "pdu", uri, where, selectionArgs);
        }
        if (count > 0) {
            MmsSmsProvider.notifyChange(getContext(), uri);
        }
        return count;
    }

    /** Deletes the matching pdu rows with their parts, part files and addresses. */
    static int deleteMessages(SQLiteDatabase db, String where, String[] whereArgs) {
        String ids = "SELECT _id FROM pdu" + (where == null ? "" : " WHERE " + where);
        deleteParts(db, "mid IN (" + ids + ")", whereArgs);
        db.delete("addr", "msg_id IN (" + ids + ")", whereArgs);
        return db.delete("pdu", where, whereArgs);
    }

    private static int deleteParts(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor c = db.query("part", new String[]{"_data"}, where, whereArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
        } finally {
            c.close();
        }
        return db.delete("part", where, whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
