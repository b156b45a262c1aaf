/*
 * Keeps one shared ImageCache per cache name so that every caller asking for the same name reuses
 * the same memory and disk stores. Lookups and creation happen together under a lock on the map.
 */
package com.xiaomi.mms.mx.cache;

import android.content.Context;

import com.xiaomi.mms.app.cache.DisplayConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责创建Image缓存
 */
public class ImageCacheRegistry {

    protected static Map<String, ImageCache> caches = new ConcurrentHashMap<>();

    public static ImageCache getNamedCache(Context context, String cacheName) {
        // Locking the map makes the get-then-put atomic, so two threads cannot each create a cache
        // for one name.
        synchronized (caches) {
            ImageCache cache = caches.get(cacheName);
            if (cache == null) {
                cache = new ImageCache(context, cacheName);
                caches.put(cacheName, cache);
            }
            return cache;
        }
    }

    public static ImageCache getCache(Context context, ImageCacheConfig config) {
        synchronized (caches) {
            // If a cache with this name already exists, the passed config is ignored and the
            // earlier instance is returned.
            ImageCache cache = caches.get(config.cacheName);
            if (cache == null) {
                cache = new ImageCache(context, config);
                caches.put(config.cacheName, cache);
            }
            return cache;
        }
    }

    /**
     * Each call builds a new ImageManager2, but all of them share the single "common_image_cache"
     * ImageCache.
     */
    public static ImageManager2 createCommonImageCache() {
        ImageManager2 helper = new ImageManager2(DisplayConfig.getApplication());
        helper.setCacheEnabled(false);
        helper.setImageCache(ImageCacheRegistry.getNamedCache(DisplayConfig.getApplication(), "common_image_cache"));
        return helper;
    }

}
