/*
 * Holds mutable settings for one named image cache. Memory and disk caching are on by default and
 * clearOnStart is off.
 */
package com.xiaomi.mms.mx.cache;

import android.graphics.Bitmap;

public class ImageCacheConfig {
    public String cacheName;
    /**
     * Passed on to Bitmap.compress, which takes quality values from 0 to 100.
     */
    public int compressQuality = 80;
    public Bitmap.CompressFormat compressFormat = ImageCache.COMPRESS_FORMAT;
    /**
     * 314572800 is 300 × 1024 × 1024; the memory default of 10485760 is 10 × 1024 × 1024.
     */
    public int diskCacheSize = 314572800;
    public boolean clearOnStart = false;
    public int memCacheSize = 10485760;
    public boolean memoryCacheEnabled = true;
    public boolean diskCacheEnabled = true;

    public ImageCacheConfig(String cacheName) {
        this(cacheName, 10485760);
    }

    public ImageCacheConfig(String cacheName, int memCacheSize) {
        this.cacheName = cacheName;
        this.memCacheSize = memCacheSize;
    }
}
