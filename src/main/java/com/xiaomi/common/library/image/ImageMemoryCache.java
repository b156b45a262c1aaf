/*
 * Memory cache of bitmap entries keyed by string, bounded by the entries' summed size field.
 */
package com.xiaomi.common.library.image;

import android.util.LruCache;

class ImageMemoryCache extends LruCache<String, BitmapCacheEntry> {

    final ImageCache imageCache;

    ImageMemoryCache(ImageCache imageCache, int maxSize) {
        super(maxSize);
        this.imageCache = imageCache;
    }

    @Override
    protected int sizeOf(String key, BitmapCacheEntry value) {
        // Each entry counts as its recorded size, not as 1.
        return value.size;
    }

}
