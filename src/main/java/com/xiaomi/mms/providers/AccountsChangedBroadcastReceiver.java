package com.xiaomi.mms.providers;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Follows the Xiaomi account (android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED): when it is removed
 * the store drops the account's sync state, or all its messages if asked to; when one is added
 * the store is synced with it. The work runs off the main thread, in AccountChangeTask.
 */
public class AccountsChangedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(new AccountChangeTask(this, intent, context.getApplicationContext())).start();
    }

    /** Deletes every message, thread and address the store holds. */
    static void wipeAllMessageData(Context context) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("sms", null, null);
            MmsProvider.deleteMessages(db, null, null);
            for (String table : new String[]{"threads", "canonical_addresses", "private_addresses", "pending_msgs"}) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        MmsSmsProvider.notifyChange(context, SmsProviderContract.CONTENT_URI);
    }

    /**
     * Makes every message new to the cloud again: deletions waiting to be synced are done, and
     * the rest lose their server ids and markers, to be uploaded with the next account.
     */
    static void clearAllSyncStates(Context context) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("sms", "deleted=1", null);
            MmsProvider.deleteMessages(db, "deleted=1", null);
            db.delete("private_addresses", "deleted=1", null);
            for (String table : new String[]{"sms", "pdu", "threads", "private_addresses"}) {
                db.execSQL("UPDATE " + table + " SET sync_state=0, source=NULL, marker=0");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Syncs the store with the new account. */
    void handleAccountAdded(Context context, Account account) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, SmsProvider.AUTHORITY, extras);
    }
}
