/*
 * Wraps a decoded bitmap as a drawable while remembering, without keeping it alive, the decode
 * task that produced it.
 */
package com.xiaomi.mms.mx.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A {@link BitmapDrawable} that holds a weak reference to its
 * {@link DrawableDecodeTask}.
 */
class EntryDrawable extends BitmapDrawable {

    private final WeakReference<DrawableDecodeTask> entryRef;

    public EntryDrawable(Resources res, Bitmap bitmap, DrawableDecodeTask entry) {
        super(res, bitmap);
        entryRef = new WeakReference<DrawableDecodeTask>(entry);
    }

    /**
     * Returns null once the task has been garbage-collected, so callers must check the result
     * before using it.
     */
    public DrawableDecodeTask getEntryRef() {
        return entryRef.get();
    }

}
