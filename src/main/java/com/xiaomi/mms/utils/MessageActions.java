package com.xiaomi.mms.utils;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import ixtavex.android.provider.MessageContract;

import com.android.mms.transaction.TransactionBundle;
import com.xiaomi.mms.msim.TransactionService;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes of a stored message's Mi-talk state.
 */
public class MessageActions {
    private static final String TAG = "MessageActions";
    /** mx_status of a message that goes out by Mi-talk. */
    public static final int MX_STATUS_MX2 = 1;
    private static final int BOX_OUTBOX = 4;

    /** Sets the Mi-talk status flags (mx_status) of the message at uri. */
    public static void applyFlags(Context context, Uri uri, int flags) {
        ContentValues values = new ContentValues(1);
        values.put("mx_status", flags);
        context.getContentResolver().update(uri, values, null, null);
    }

    /** Marks the message at uri as one that goes out by Mi-talk, or takes the mark off. */
    public static void markAsMx2(Context context, Uri uri, boolean mx2) {
        applyFlags(context, uri, mx2 ? MX_STATUS_MX2 : 0);
    }

    /** Marks a message just stored (uri, null when it wasn't) as one that goes out by Mi-talk or not. */
    public static void onMessageInserted(Context context, Uri uri, boolean mx2) {
        if (uri != null) {
            markAsMx2(context, uri, mx2);
        }
    }

    /** Marks the messages just stored under the provider's authority, in one batch. */
    public static void onMessagesInserted(Context context, List<Uri> uris, String authority, boolean mx2) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Uri uri : uris) {
            operations.add(ContentProviderOperation.newUpdate(uri).withValue("mx_status", mx2 ? MX_STATUS_MX2 : 0).build());
        }
        try {
            context.getContentResolver().applyBatch(authority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.w(TAG, "cannot mark " + uris, e);
        }
    }

    /**
     * Sends the stored MMS of the given id the plain way: it waits in the outbox until
     * TransactionService has handed it to the MMSC.
     */
    public static void sendAsMms(Context context, long msgId) {
        Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, msgId);
        ContentValues values = new ContentValues(2);
        values.put("msg_box", BOX_OUTBOX);
        values.put("mx_status", 0);
        context.getContentResolver().update(uri, values, null, null);
        Intent service = new Intent(context, TransactionService.class);
        service.putExtras(new TransactionBundle(TransactionBundle.SEND_TRANSACTION, uri.toString()).getBundle());
        context.startService(service);
    }
}
