package com.xiaomi.mms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Changes of a stored message's Mi-talk state.
 */
public class MessageActions {
    /** Sets the Mi-talk status flags (mx_status) of the message at uri. */
    public static void applyFlags(Context context, Uri uri, int flags) {
        ContentValues values = new ContentValues(1);
        values.put("mx_status", flags);
        context.getContentResolver().update(uri, values, null, null);
    }
}
