package com.miui.antispam.firewall;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.util.IoUtils;

import java.util.ArrayList;

/**
 * Helpers of the list sinks.
 */
public final class BlacklistUtils {
    private BlacklistUtils() {
    }

    /** True when the list at uri holds a row with exactly this number; a missing provider holds none. */
    public static boolean containsNumber(Context context, Uri uri, String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return contains(context, uri, "number", number);
    }

    /** The selection "number='...'" of the number, or null for an empty one. */
    public static String buildNumberSelection(String number) {
        return TextUtils.isEmpty(number) ? null : "number=" + android.database.DatabaseUtils.sqlEscapeString(number);
    }

    /**
     * Copies the rows of source into target, the given columns of each, skipping those whose first
     * column target already holds.
     */
    public static ContentProviderResult[] copyRows(Context context, Uri source, Uri target, String[] columns) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(source, columns, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(0);
                if (TextUtils.isEmpty(key) || contains(context, target, columns[0], key)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    values.put(columns[i], cursor.getString(i));
                }
                operations.add(ContentProviderOperation.newInsert(target).withValues(values).build());
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return applyBatch(context, target.getAuthority(), operations);
    }

    private static boolean contains(Context context, Uri uri, String column, String value) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, column + "=?",
                new String[]{value}, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /** Applies the operations in one batch; a null or empty list, or a failure, gives null. */
    public static ContentProviderResult[] applyBatch(Context context, String authority,
            ArrayList<ContentProviderOperation> operations) {
        if (operations == null || operations.isEmpty()) {
            return null;
        }
        try {
            return context.getContentResolver().applyBatch(authority, operations);
        } catch (Exception e) {
            Log.e("BlacklistUtils", "batch on " + authority + " failed", e);
            return null;
        }
    }
}
