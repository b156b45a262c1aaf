/*
 * Deletes one thread through ThreadDeleter within a single transaction on the provider's writable
 * database, passing the id and update flag along unchanged.
 */
package com.xiaomi.mms.providers;

import android.database.sqlite.SQLiteDatabase;

class ThreadDeleteTask implements Runnable {
    final SmsProvider provider;
    final long threadId;
    final boolean updateFlag;

    ThreadDeleteTask(SmsProvider provider2, long threadId2, boolean z) {
        this.provider = provider2;
        this.threadId = threadId2;
        this.updateFlag = z;
    }

    public void run() {
        SQLiteDatabase database = this.provider.dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            ThreadDeleter.getInstance().delete(this.provider.getContext(), database, this.threadId, this.updateFlag);
            // Reached only if delete returns normally. If it throws, endTransaction rolls back
            // every change.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
