package com.xiaomi.mms.mx.bitmap.image;

import android.util.LruCache;

/**
 * Remembers the disk keys of urls, least recently used first out, sized in characters.
 */
public class UrlKeyLruCache extends LruCache<String, String> {

    public UrlKeyLruCache(int maxChars) {
        super(maxChars);
    }

    @Override
    protected int sizeOf(String url, String key) {
        return url.length() + key.length();
    }
}
