package com.xiaomi.mms.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.util.IoUtils;

final class UnreadSmsMergeTask implements Runnable {
    final Context context;
    final ContentResolver resolver;
    final String sortColumn;

    UnreadSmsMergeTask(ContentResolver resolver, String sortColumn, Context context) {
        this.resolver = resolver;
        this.sortColumn = sortColumn;
        this.context = context;
    }

    @Override
    public void run() {
        Log.i("LocalSyncer.XXLL", "mergeSms    currentLocalCount == savedLocalSmsCount   try query unread sms again...");
        Cursor unreadCursor = resolver.query(Uri.parse("content://sms"), null, "read = 0", null, sortColumn + " DESC");
        if (unreadCursor != null) {
            try {
                // An Exception from any import is logged and ends the loop, leaving later rows
                // unimported. Errors reach the outer handler, which closes the cursor and
                // rethrows.
                try {
                    if (unreadCursor.moveToFirst()) {
                        do {
                            LocalSmsSyncer.importSmsMessage(unreadCursor, false, context, false, true);
                        } while (unreadCursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.i("LocalSyncer.XXLL", "mergeSms has exception", e);
                }
            } catch (Throwable th) {
                IoUtils.closeCursor(unreadCursor);
                throw th;
            }
        }
        // Closes the cursor on the normal path, including when the query returned no rows.
        IoUtils.closeCursor(unreadCursor);
    }
}
