package com.xiaomi.mms.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;

class ProviderUtils {
    /**
     * What a query answers when the app's store can't be opened: an empty cursor, so the caller
     * sees no rows instead of an error. Null while the store opens, and the provider queries it.
     */
    static Cursor getFallbackCursor(Context context) {
        try {
            MmsSmsDatabaseHelper.getInstance(context).getReadableDatabase();
            return null;
        } catch (SQLiteException e) {
            return new MatrixCursor(new String[] {"_id"});
        }
    }
}
