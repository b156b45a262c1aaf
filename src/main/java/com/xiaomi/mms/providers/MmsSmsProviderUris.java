/*
 * Holds the provider's conversation URIs and resolves the thread id for a set of recipients. It
 * queries a threadID URI carrying one recipient parameter per address and takes the first column
 * of the first row as the id. A null cursor or an empty result ends in an IllegalArgumentException
 * rather than a sentinel value.
 */
package com.xiaomi.mms.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

public final class MmsSmsProviderUris implements MmsSmsColumns {

    // Uri for query all conversations
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/conversations");
    // Uri for query obsolete threads
    public static final Uri OBSOLETE_THREADS_URI = Uri.withAppendedPath(CONTENT_URI, "obsolete");
    
    private static final Uri THREAD_ID_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/threadID");
    private static final String[] ID_PROJECTION = {"_id"};

    private MmsSmsProviderUris(){
    }

    /**
     * The thread of the given recipients, made by the provider when there is none yet.
     */
    public static long getOrCreateThreadId(Context context, String... recipients) {
        Uri.Builder builder = THREAD_ID_URI.buildUpon();
        // Each address becomes a repeated "recipient" query parameter in argument order. Calling
        // with no recipients sends no parameters at all.
        for (String recipient : recipients) {
            builder.appendQueryParameter("recipient", recipient);
        }
        Uri uri = builder.build();
        Cursor cursor = context.getContentResolver().query(uri, ID_PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the cursor was null or had no rows. The finally block has already
        // closed any cursor.
        throw new IllegalArgumentException("no thread id for recipients " + Arrays.toString(recipients));
    }
}
