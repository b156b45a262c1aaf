package com.xiaomi.mms.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import ixtavex.android.provider.MessageContract;

import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.mx.data.Attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the MMS of the app's store (MessageContract.CONTENT_URI) as MmsMessage, with its Mi-talk
 * file, stores new ones in the outbox, and keeps the files of a message.
 */
public class MessageLoader {
    private static final String TAG = "MessageLoader";
    /** mx_type of a Mi-talk message whose file is an image. */
    private static final int MX_TYPE_IMAGE = 2;
    private static final Uri OUTBOX_URI = Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox");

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

    /** Stores the message, with its Mi-talk file, in the outbox; null when it can't be stored. */
    public static Uri insertMessage(Context context, MmsMessage message) {
        Uri uri = context.getContentResolver().insert(OUTBOX_URI, valuesOf(message));
        insertImagePart(context, uri, message.getAttachment());
        return uri;
    }

    /** Stores the messages in the outbox in one batch; no result when the batch fails. */
    public static ContentProviderResult[] insertMessages(Context context, List<MmsMessage> messages) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (MmsMessage message : messages) {
            operations.add(ContentProviderOperation.newInsert(OUTBOX_URI).withValues(valuesOf(message)).build());
        }
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(
                    MessageContract.CONTENT_URI.getAuthority(), operations);
            for (int i = 0; i < results.length; i++) {
                insertImagePart(context, results[i].uri, messages.get(i).getAttachment());
            }
            return results;
        } catch (RemoteException | OperationApplicationException e) {
            Log.w(TAG, "cannot store " + messages.size() + " messages", e);
        }
        return new ContentProviderResult[0];
    }

    private static ContentValues valuesOf(MmsMessage message) {
        ContentValues values = message.toContentValues();
        if (message.getAttachment() != null) {
            values.put("mx_type", MX_TYPE_IMAGE);
            values.put("mx_extension", Attachment.toJson(Collections.singletonList(message.getAttachment())));
        }
        return values;
    }

    /**
     * Stores a copy of the message's Mi-talk file as its image part, so that the MMS sent for it,
     * by Mi-talk or by the MMSC, carries the photo.
     */
    private static void insertImagePart(Context context, Uri message, Attachment attachment) {
        if (message == null || attachment == null) {
            return;
        }
        File file = new File(attachment.filename);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues(2);
        values.put("ct", type == null ? "image/jpeg" : type);
        values.put("cl", file.getName());
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream in = new FileInputStream(file);
            try {
                Uri part = resolver.insert(Uri.withAppendedPath(message, "part"), values);
                if (part == null) {
                    Log.w(TAG, "cannot store the file of " + message);
                    return;
                }
                OutputStream out = resolver.openOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot store the file of " + message, e);
        }
    }
}
