/*
 * Returns an empty one-column "_id" result while MmsSmsDatabaseHelper.lowStorage is set, and null
 * otherwise, so the caller knows to run its real query.
 */
package com.xiaomi.mms.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

class ProviderUtils {
    /** An empty answer while the store is short of storage, in place of a query; else null. */
    static Cursor getFallbackCursor(Context context) {
        return MmsSmsDatabaseHelper.lowStorage ? new MatrixCursor(new String[] {"_id"}) : null;
    }
}
