package com.xiaomi.mms.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implements BaseColumns, so the _ID and _COUNT column names come with the contract.
 */
public final class SmsProviderContract implements BaseColumns{
    // The base URI for the SMS Provider.
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.xiaomi.mms.providers.SmsProvider");
}
