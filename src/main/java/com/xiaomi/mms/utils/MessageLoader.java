package com.xiaomi.mms.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixtavex.android.provider.MessageContract;

import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.mx.data.Attachment;

import java.util.List;

/**
 * Loads the MMS of the app's store (MessageContract.CONTENT_URI) as MmsMessage, with its Mi-talk
 * file, and keeps the files of a message.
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
            if (!c.moveToFirst()) {
                return null;
            }
            MmsMessage message = MmsMessage.fromCursor(c);
            List<Attachment> attachments = Attachment.fromJson(c.getString(c.getColumnIndexOrThrow("mx_extension")));
            message.setAttachment(attachments.isEmpty() ? null : attachments.get(0));
            return message;
        } finally {
            c.close();
        }
    }

    /** Keeps the message's Mi-talk files, as its mx_extension lists them. */
    public static void saveAttachments(Context context, Uri uri, List<Attachment> attachments) {
        ContentValues values = new ContentValues(1);
        values.put("mx_extension", Attachment.toJson(attachments));
        context.getContentResolver().update(uri, values, null, null);
    }
}
