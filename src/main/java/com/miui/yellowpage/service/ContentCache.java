/*
 * Stores and reads response bodies in the yellow page cache provider, one row per string key. The
 * two public keys are the SHA digests of the hot category and hot module URLs, computed once at
 * class load.
 */
package com.miui.yellowpage.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import mifx.miui.provider.yellowpage.CacheContract;
import mifx.miui.util.CryptoUtils;

public class ContentCache {
    public static final String hotCatUpdateKey = CryptoUtils
            .sha(YellowPageUrls.hotCatUpdateUrl());
    public static final String hotModulesKey = CryptoUtils
            .sha(YellowPageUrls.hotModulesUrl());

    public static String getCachedContent(Context context, String cache_key) {
        String content = null;
        Cursor cursor = context.getContentResolver().query(
                CacheContract.CONTENT_URI, new String[] { "content" },
                "cache_key=?", new String[] { cache_key }, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read; with no row or a null cursor the result is
                // null.
                if (cursor.moveToFirst()) {
                    content = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        return content;
    }

    public static void putCachedContent(Context context, String cache_key,
            String content) {
        // Null or empty content is never written, so a later read cannot tell it apart from a
        // missing entry.
        if (!TextUtils.isEmpty(content)) {
            ContentValues values = new ContentValues();
            values.put("cache_key", cache_key);
            values.put("content", content);
            context.getContentResolver().insert(CacheContract.CONTENT_URI,
                    values);
        }
    }
}
