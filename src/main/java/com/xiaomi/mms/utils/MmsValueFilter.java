/*
 * Thin static wrappers over MmsMessages: one keeps only allowed columns in a ContentValues, the
 * other lists a URI's column names.
 */
package com.xiaomi.mms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.util.MmsMessages;

import java.util.Set;

public class MmsValueFilter {
    /**
     * The context argument is unused; filtering depends on validColumns alone.
     */
    public static ContentValues filterValues(Context context, ContentValues contentValues, Set<String> validColumns) {
        return MmsMessages.retainColumns(contentValues, validColumns);
    }

    /**
     * Synchronized on the class, so concurrent callers run the column query one at a time.
     */
    public static synchronized Set<String> getAddressSet(Context context, Uri uri) {
        return MmsMessages.queryColumnNames(context, uri);
    }
}
