package com.xiaomi.common.library.image;

import com.xiaomi.common.library.cache.SizeBoundedCache;

/**
 * Bounded by the sum of entry sizes rather than the entry count.
 */
class ImageMemoryCache extends SizeBoundedCache<String, BitmapCacheEntry> {

    final ImageCache imageCache;

    ImageMemoryCache(ImageCache imageCache, int maxSize) {
        super(maxSize);
        this.imageCache = imageCache;
    }

    @Override
    protected int sizeOf(String key, BitmapCacheEntry value) {
        return value.size;
    }

}
