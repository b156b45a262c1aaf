package com.xiaomi.mms.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ixtavex.android.provider.MessageContract;

import com.android.mms.transaction.TransactionBundle;
import com.xiaomi.mms.msim.TransactionService;

/**
 * Changes of a stored message's Mi-talk state.
 */
public class MessageActions {
    /** mx_status of a message that goes out by Mi-talk. */
    private static final int MX_STATUS_MX2 = 1;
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
