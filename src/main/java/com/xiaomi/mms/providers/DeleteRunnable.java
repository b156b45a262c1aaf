/*
 * Wraps one ContentResolver delete call with fixed arguments so it can be handed to a thread or
 * executor as a Runnable.
 */
package com.xiaomi.mms.providers;

import android.content.ContentResolver;
import android.net.Uri;

final class DeleteRunnable implements Runnable {
    final ContentResolver resolver;
    final Uri uri;
    final String selection;
    final String[] selectionArgs;

    DeleteRunnable(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        this.resolver = resolver;
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public void run() {
        // The row count returned by delete is dropped.
        resolver.delete(uri, selection, selectionArgs);
    }
}
