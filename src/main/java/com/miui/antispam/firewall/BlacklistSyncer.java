package com.miui.antispam.firewall;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.util.IoUtils;

import java.util.ArrayList;

public class BlacklistSyncer implements BlacklistSink {
    public static Uri BLACKLIST_URI;
    public static Uri MMSLITE_BLACKLIST_URI;
    private Context mContext;
    private ContentResolver mContentResolver;
    private static final String[] PROJECTION;

    static {
        BLACKLIST_URI = Uri.parse("content://firewall/blacklist");
        MMSLITE_BLACKLIST_URI = Uri.parse("content://mmslite_firewall/blacklist");
        String[] astring = new String[4];
        astring[0] = "number";
        astring[1] = "display_number";
        astring[2] = "notes";
        astring[3] = "state";
        PROJECTION = astring;
    }

    public BlacklistSyncer(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public Uri insert(ContentValues contentValues) {
        String s = contentValues.getAsString("number");
        // state is written into the caller's ContentValues before the number check, so the
        // caller's map changes even when nothing is inserted.
        contentValues.put("state", 1);
        Uri result = null;
        // An empty number or an existing one returns null; only a new number reaches the resolver.
        if (!TextUtils.isEmpty(s)) {
            if (!BlacklistUtils.containsNumber(mContext, BLACKLIST_URI, s)) result = mContentResolver.insert(BLACKLIST_URI, contentValues);
        } else
            Log.e("FirewallSyncer", "try to apply insert null blacklist value to local ");
        return result;
    }

    @Override
    public int delete(ContentValues contentvalues) {
        String s = BlacklistUtils.buildNumberSelection(contentvalues.getAsString("number"));
        // -1 marks the case where no selection could be built, which keeps it apart from 0 rows
        // deleted.
        int i = -1;
        if (!TextUtils.isEmpty(s))
            i = mContentResolver.delete(BLACKLIST_URI, s, null);
        else
            Log.e("FirewallSyncer", "try to apply delete null blacklist value to local ");
        return i;
    }

    @Override
    public ContentProviderResult[] merge(Uri source, Uri target) {
        // Stays null when the cursor is null or empty, and that null is what applyBatch then
        // receives.
        ArrayList<ContentProviderOperation> operations = null;
        Cursor cursor = mContentResolver.query(source, PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                operations = new ArrayList<>();
                // continue inside this do-while jumps to the moveToNext test, so a skipped row
                // still advances the cursor.
                do {
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String display_number = cursor.getString(cursor.getColumnIndex("display_number"));
                    String notes = cursor.getString(cursor.getColumnIndex("notes"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    // skip numbers the target list already has
                    if (BlacklistUtils.containsNumber(mContext, target, number)) continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("number", number);
                    contentValues.put("display_number", display_number);
                    contentValues.put("notes", notes);
                    contentValues.put("state", state);
                    operations.add(ContentProviderOperation.newInsert(target).withValues(contentValues).build());
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before the batch runs, even if reading a row throws.
            IoUtils.closeQuietly(cursor);
        }
        // The batch targets the provider named by the target URI's authority, so source and target
        // may belong to different providers.
        return BlacklistUtils.applyBatch(mContext, target.getAuthority(), operations);
    }
}
