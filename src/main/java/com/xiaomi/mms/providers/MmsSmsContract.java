/*
 * Holds the provider's content URIs, each a path under one authority, and inherits the BaseColumns
 * column names.
 */
package com.xiaomi.mms.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MmsSmsContract implements BaseColumns {

    /**
     * Root URI of the authority; each URI below adds one or two path segments, for example
     * messages/byphone, so renaming the authority means editing every line.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider");
    public static final Uri CONTENT_CONVERSATIONS_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/conversations");
    public static final Uri CONTENT_FILTER_BYPHONE_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/messages/byphone");
    public static final Uri CONTENT_UNDELIVERED_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/undelivered");
    public static final Uri CONTENT_DRAFT_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/draft");
    public static final Uri CONTENT_LOCKED_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/locked");

    // used for search
    public static final Uri SEARCH_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/search");
}
