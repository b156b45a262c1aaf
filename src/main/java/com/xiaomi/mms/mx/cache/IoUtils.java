package com.xiaomi.mms.mx.cache;

import android.graphics.Bitmap;
import android.os.Environment;

import app.log.HashUtils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do: the data was read or written already
            }
        }
    }

    /** A disk cache key for a url: its MD5 in hex, which is also a plain file name. */
    public static String urlToKey(String url) {
        return HashUtils.md5(url);
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /** Whether the cache's disk store holds a value under the key. */
    public static boolean isCached(ImageCache cache, String key) {
        DiskCache diskCache = cache.getDiskLruCache();
        return diskCache != null && diskCache.getFilePath(key) != null;
    }
}
