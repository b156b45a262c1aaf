package com.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;

/**
 * Addresses of the app's MMS.
 */
public class AddressUtils {
    /** The sender of the MMS the URI names, decoded in its charset, or "" when it has none. */
    public static String getFrom(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(uri, "addr"),
                new String[] {"address", "charset"}, "type = ?", new String[] {"137"}, null);
        try {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return new EncodedStringValue(cursor.getInt(1), PduPersister.getBytes(cursor.getString(0))).getString();
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
