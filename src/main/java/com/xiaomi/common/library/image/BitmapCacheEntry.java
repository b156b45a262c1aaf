/*
 * Holds one cached bitmap softly, with its size and the ImageCache that owns it.
 */
package com.xiaomi.common.library.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

class BitmapCacheEntry {
    SoftReference<Bitmap> bitmapReference;
    int size;

    final ImageCache imageCache;

    BitmapCacheEntry(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

}
