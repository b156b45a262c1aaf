/*
 * Watches a path for one MMS message. On the first event matching the mask, it clears that
 * message's stored preview in the pdu table, starts the preview service for its id, then stops
 * watching, so it acts only once.
 */
package com.xiaomi.mms.providers;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.FileObserver;

import com.android.mms.MmsApp;

class MmsPreviewObserver extends FileObserver {
    
    final MmsProvider mProvider;
    final long msgId;

    MmsPreviewObserver(MmsProvider provider, String path, int mask, long msgId) {
        super(path, mask);
        this.mProvider = provider;
        this.msgId = msgId;
    }

    // Clears the stored preview of the message and asks for a new one to be made.
    @Override
    public void onEvent(int event, String path) {
        ContentValues clean_msg = new ContentValues();
        clean_msg.put("preview_type", 0);
        clean_msg.put("snippet", (String) null);
        clean_msg.put("preview_data", (byte[]) null);

        SQLiteDatabase db = mProvider.mDbHelper.getWritableDatabase();
        // The id is joined into the where clause, so only the pdu row with that _id changes.
        db.update("pdu", clean_msg, "_id=" + msgId, null);

        Intent intent = new Intent("com.xiaomi.mms.providers.Telephony.MAKE_MMS_PREVIEW");
        // Setting the package keeps the service intent inside this app.
        intent.setPackage(MmsApp.getApplication().getPackageName());
        intent.putExtra("_id", msgId);
        mProvider.getContext().startService(intent);

        stopWatching();
    }
}
