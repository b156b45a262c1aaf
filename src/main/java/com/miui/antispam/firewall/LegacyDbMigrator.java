/*
 * BlacklistSink that supports only merge, and insert and update always throw. merge reads an old
 * antispam table at the source URI and copies its rows into the app's own blacklist or whitelist
 * store, skipping numbers that store already holds. Rows are sorted by the type column into two
 * lists of insert operations. Each list is applied as one batch against its store's authority
 * after the cursor is closed.
 */
package com.miui.antispam.firewall;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.util.IoUtils;

import java.util.ArrayList;

public class LegacyDbMigrator implements BlacklistSink {
    /**
     * Columns read from the source: type picks the target store, and isdisplay is copied only for
     * whitelist rows.
     */
    private static final String[] Projection = new String[]{"number", "display_number", "notes", "state", "isdisplay", "type"};
    private Context mContext = null;
    private ContentResolver mContentResolver;

    public LegacyDbMigrator(Context ctx) {
        this.mContext = ctx;
        this.mContentResolver = this.mContext.getContentResolver();
    }

    @Override
    public Uri insert(ContentValues args) {
        throw new IllegalArgumentException(" apply upadte miui origin antispam db is not support ");
    }

    @Override
    public int update(ContentValues args) {
        throw new IllegalArgumentException(" apply upadte miui origin antispam db is not support ");
    }

    @Override
    public ContentProviderResult[] merge(Uri src, Uri dst) {
        // If the query returns null, both operation lists stay null and are still passed to
        // applyBatch.
        Cursor cursor = mContentResolver.query(src, Projection, null, null, null);
        ArrayList<ContentProviderOperation> operations = null;
        ArrayList<ContentProviderOperation> operations2 = null;
        if (cursor != null) {
            try {
                // An empty cursor also leaves both lists null.
                if (cursor.moveToFirst()) {
                    operations = new ArrayList();
                    operations2 = new ArrayList();
                    do {
                        String number = cursor.getString(cursor.getColumnIndex("number"));
                        String displayNumber = cursor.getString(cursor.getColumnIndex("display_number"));
                        String notes = cursor.getString(cursor.getColumnIndex("notes"));
                        int state = cursor.getInt(cursor.getColumnIndex("state"));
                        int display = cursor.getInt(cursor.getColumnIndex("isdisplay"));
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        // Type "1" goes to the blacklist and "2" to the whitelist. Rows with an
                        // empty or any other type are dropped.
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equalsIgnoreCase("1")) {
                                // The duplicate check queries the blacklist URI, but the insert
                                // goes to dst.
                                if (!BlacklistUtils.containsNumber(this.mContext, BlacklistSyncer.MMSLITE_BLACKLIST_URI, number)) {
                                    ContentValues values = new ContentValues();
                                    values.put("number", number);
                                    values.put("display_number", displayNumber);
                                    values.put("notes", notes);
                                    values.put("state", state);
                                    operations.add(ContentProviderOperation.newInsert(dst).withValues(values).build());
                                }
                            } else if (type.equalsIgnoreCase("2") && !BlacklistUtils.containsNumber(this.mContext, WhitelistContract.MMSLITE_WHITELIST_URI, number)) {
                                ContentValues values = new ContentValues();
                                values.put("number", number);
                                values.put("display_number", displayNumber);
                                values.put("notes", notes);
                                values.put("state", state);
                                values.put("isdisplay", display);
                                // Whitelist inserts ignore dst and always target the whitelist
                                // URI.
                                operations2.add(ContentProviderOperation.newInsert(WhitelistContract.MMSLITE_WHITELIST_URI).withValues(values).build());
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                IoUtils.closeQuietly(cursor);
                throw e;
            }
        }
        IoUtils.closeQuietly(cursor);
        // The blacklist batch runs before the whitelist batch, and the method returns null rather
        // than any batch results.
        BlacklistUtils.applyBatch(this.mContext, BlacklistSyncer.MMSLITE_BLACKLIST_URI.getAuthority(), operations);
        BlacklistUtils.applyBatch(this.mContext, WhitelistContract.MMSLITE_WHITELIST_URI.getAuthority(), operations2);
        return null;
    }
}
