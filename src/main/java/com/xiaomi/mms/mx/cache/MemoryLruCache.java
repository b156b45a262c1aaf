/*
 * Memory level of ImageCache, which bounds its total size in the units that IoUtils.getBitmapSize
 * returns.
 */
package com.xiaomi.mms.mx.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

// 一级缓存，基于RAM
class MemoryLruCache extends LruCache<String, Bitmap> {

    final ImageCache imageCache;

    MemoryLruCache(ImageCache cache, int size) {
        super(size);
        imageCache = cache;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        return IoUtils.getBitmapSize(bitmap);
    }
}
