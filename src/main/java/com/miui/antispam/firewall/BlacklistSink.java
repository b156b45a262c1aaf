package com.miui.antispam.firewall;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.net.Uri;

/**
 * One firewall list as a target: single rows written by value, or a whole list merged from
 * another provider, skipping the entries the target already has.
 */
public interface BlacklistSink {
    default Uri insert(ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    default int delete(ContentValues values) {
        throw new UnsupportedOperationException("delete");
    }

    default int update(ContentValues values) {
        throw new UnsupportedOperationException("update");
    }

    ContentProviderResult[] merge(Uri source, Uri target);
}
