/*
 * Bitmap cache with an optional in-memory LRU level and a lazily opened disk level, plus a
 * secondary disk store in the app's internal cache directory that is read only as a fallback.
 * Writes go to the memory cache or the primary disk store; decoded reads try the primary store
 * first and then the secondary one. Both disk stores are opened on first use under the instance
 * lock and then kept in fields. ImageCacheRegistry hands out one instance per cache name.
 */
package com.xiaomi.mms.mx.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mms.app.cache.DisplayConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageCache {

    /**
     * Evaluated once at class load, so it reflects the external storage path at that moment.
     */
    public final static String ROOT_CACHE_DIR = Environment.getExternalStorageDirectory() + "/MmsLite/cache";

    public final static String IMAGE_DIR = ROOT_CACHE_DIR + "/image/";

    // 配置 --------------------------

    private ImageCacheConfig config;

    // Memory Cache ------------------

    private LruCache<String, Bitmap> memoryCache;

    // Disk Cache ------------------

    private DiskCacheStore diskCache;

    /**
     * Store under the internal cache directory, consulted only when the primary store misses.
     */
    private DiskCacheStore secondaryDiskCache;

    /**
     * True only if a directory named after the cache existed both in the internal cache dir and
     * under IMAGE_DIR when this object was built; it gates the secondary lookup.
     */
    private boolean diskCacheReady;

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    public ImageCache(Context context, ImageCacheConfig config) {
        initialize(context, config);
    }

    public ImageCache(Context context, String cacheName) {
        initialize(context, new ImageCacheConfig(cacheName));
    }

    private void initialize(Context context, ImageCacheConfig config) {
        this.config = config;

        if (this.config.memoryCacheEnabled) {
            // Without this the memory cache stays null and every memory put, get and check becomes
            // a no-op or a miss.
            this.memoryCache = new MemoryLruCache(this, this.config.memCacheSize);
        }

        this.diskCacheReady = fileExists(context.getCacheDir().getPath(), this.config.cacheName);

        this.diskCacheReady = this.diskCacheReady && fileExists(IMAGE_DIR, this.config.cacheName);
    }

    public void putToMemory(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void putBytes(String key, byte[] data) {
        // TextUtils.isEmpty rejects both null and empty keys, unlike putToMemory, which only
        // rejects null.
        if (!TextUtils.isEmpty(key) && data != null && getDiskCache() != null) {
            getDiskCache().put(key, data);
        }
    }

    public void putStream(String key, InputStream stream) {
        if (!TextUtils.isEmpty(key) && getDiskCache() != null) {
            getDiskCache().putStream(key, stream);
        }
    }

    public void putToDisk(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && getDiskCache() != null) {
            getDiskCache().put(key, bitmap);
        }
    }

    // Retriev ----------------------

    public Bitmap getFromMemory(String key) {
        if (memoryCache != null) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap getDecodedBitmap(String key, int reqWidth, int reqHeight, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (getDiskCache() != null)  {
            bitmap = getDiskCache().getDecodedBitmap(key, reqWidth, reqHeight, config);

            // Falls through to the secondary store only on a primary miss, and only when both
            // cache directories already existed at construction.
            if (bitmap == null && diskCacheReady && getSecondaryDiskCache()!=null) {
                bitmap = getSecondaryDiskCache().getDecodedBitmap(key, reqWidth, reqHeight, config);
            }
        }
        return bitmap;
    }

    // Disk Cache ------------------
    public synchronized DiskCacheStore getDiskCache() {
        // If open returned null earlier, the field is still null and the next call tries to open
        // again.
        if (diskCache != null) {
            return diskCache;
        }

        // Returns null when disk caching is disabled, which makes the put and get methods skip
        // disk entirely.
        if (config.diskCacheEnabled) {
            File diskCacheDir = getDiskCacheFile(DisplayConfig.getApplication(), config.cacheName);

            if (config.diskCacheEnabled) {
                diskCache = DiskCacheStore.open(DisplayConfig.getApplication(), diskCacheDir, config.diskCacheSize);

                if (diskCache != null) {
                    diskCache.setCompress(config.compressFormat, config.compressQuality);
                    // Clearing happens on the first successful open of each ImageCache instance,
                    // not on every call.
                    if (config.clearOnStart) {
                        diskCache.clearCache();
                    }
                }
            }

            return diskCache;
        }

        return null;
    }

    /**
     * Opens the internal-directory store the same way as the primary one, but never clears it on
     * start.
     */
    private synchronized DiskCacheStore getSecondaryDiskCache() {
        if (secondaryDiskCache != null) {
            return secondaryDiskCache;
        }

        if (config.diskCacheEnabled) {
            File diskCacheDir = new File(
                    DisplayConfig.getApplication().getCacheDir().getPath() + File.separator + config.cacheName);
            if (config.diskCacheEnabled) {
                secondaryDiskCache = DiskCacheStore.open(DisplayConfig.getApplication(), diskCacheDir, config.diskCacheSize);

                if (secondaryDiskCache != null) {
                    secondaryDiskCache.setCompress(config.compressFormat, config.compressQuality);
                }
            }

            return secondaryDiskCache;
        }

        return null;
    }

    /**
     * Calling this opens the primary disk store if it is not open yet.
     */
    public DiskCache getDiskLruCache() {
        return getDiskCache() == null ? null : getDiskCache().getDiskLruCache();
    }

    // Clear --------------------
    public void clearMemory() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    // Exist --------------------
    public boolean isInMemory(String key) {
        Bitmap bitmap = null;

        if (memoryCache != null) {
            bitmap = memoryCache.get(key);
        }

        return bitmap != null;
    }

    /**
     * Reads the field directly rather than calling getDiskCache, so it reports false until some
     * other call has opened the store; IO errors are logged and also yield false.
     */
    public boolean isOnDisk(String key) {
        StreamEntry snapshot = null;

        if (diskCache != null) {
            try {
                snapshot = diskCache.getDiskLruCache().getEntry(key);
            } catch (IOException e) {
                Log.e("ImageCache", e.toString());
            }
        }

        return snapshot != null;
    }

    /**
     * Get root cache dir.
     */
    public static String getRootDir() {
        String dir;
        // External storage is used when it is mounted or when it is not removable; otherwise the
        // internal cache dir is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !IoUtils.isExternalStorageRemovable()) {
            dir = ROOT_CACHE_DIR;
        } else {
            dir = DisplayConfig.getApplication().getCacheDir().getPath();
        }

        return dir;
    }

    // Falls back to the app's internal cache dir when removable external storage is not mounted
    private static File getDiskCacheFile(Context context, String cacheName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !IoUtils.isExternalStorageRemovable()) {
            cachePath = IMAGE_DIR;
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        File file = new File(cachePath + File.separator + cacheName);
        return file;
    }

    /**
     * Resolves fileName relative to path, for example IMAGE_DIR plus the cache name.
     */
    private static boolean fileExists(String path, String fileName) {
        return (new File(path, fileName)).exists();
    }
}
