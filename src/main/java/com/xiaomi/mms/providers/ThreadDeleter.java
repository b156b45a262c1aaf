package com.xiaomi.mms.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes the messages of a thread, SMS and MMS with their parts, addresses and part files
 * (those the cloud holds are marked deleted, for the next sync), then recounts the thread, which
 * goes when no message is left.
 */
final class ThreadDeleter {
    private static final ThreadDeleter sInstance = new ThreadDeleter();

    static ThreadDeleter getInstance() {
        return sInstance;
    }

    /** Locked messages stay unless deleteLocked is true. Returns the number of messages deleted. */
    int delete(Context context, SQLiteDatabase db, long threadId, boolean deleteLocked) {
        String where = "thread_id=" + threadId + (deleteLocked ? "" : " AND locked=0");
        int count = MmsSmsDatabaseHelper.markDeleted(db, "sms", where, null)
                + MmsSmsDatabaseHelper.markDeleted(db, "pdu", where, null);
        where += " AND source IS NULL";
        count += db.delete("sms", where, null);
        count += MmsProvider.deleteMessages(db, where, null);
        MmsSmsDatabaseHelper.updateThread(db, threadId);
        return count;
    }
}
