package com.xiaomi.mms.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import ixtavex.android.provider.MessageContract;

import com.xiaomi.mms.data.MmsMessage;

/**
 * Loads the MMS of the app's store (MessageContract.CONTENT_URI) as MmsMessage.
 */
public class MessageLoader {
    public static MmsMessage loadMessageByUri(Context context, Uri uri) {
        return queryMessage(context, MessageContract.CONTENT_URI, ContentUris.parseId(uri));
    }

    public static MmsMessage loadMessageById(Context context, long id) {
        return queryMessage(context, MessageContract.CONTENT_URI, id);
    }

    /**
     * The message of the given id under uri, whose query parameters choose the rows it may see;
     * null when it has none.
     */
    public static MmsMessage queryMessage(Context context, Uri uri, long id) {
        Cursor c = context.getContentResolver().query(uri, null, "_id=?", new String[] {String.valueOf(id)}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? MmsMessage.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }
}
