package com.xiaomi.common.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.xiaomi.common.library.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;

import app.log.HashUtils;

/**
 * Bitmaps by request key, in a memory cache bounded by bytes and in one file per key on disk.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    private static ImageCache instance;

    private final CacheConfig config;
    private ImageMemoryCache memoryCache;

    /**
     * The shared cache, in the "image" folder of the app's cache directory.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(new CacheConfig(context, "image"));
        }
        return instance;
    }

    ImageCache(CacheConfig config) {
        this.config = config;
        if (config.memCacheEnabled) {
            memoryCache = new ImageMemoryCache(this, config.memCacheSize);
        }
        if (config.clearOnInit) {
            clearCache();
        }
    }

    /**
     * On external storage while it is mounted, else in the app's internal cache directory.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        return new File(base != null ? base : context.getCacheDir(), uniqueName);
    }

    public void putBitmap(boolean toDisk, String key, Bitmap bitmap, boolean toMemory) {
        if (toMemory && memoryCache != null) {
            BitmapCacheEntry entry = new BitmapCacheEntry(this);
            entry.bitmapReference = new SoftReference<Bitmap>(bitmap);
            entry.size = bitmap.getByteCount();
            memoryCache.put(key, entry);
        }
        File file = getDiskFile(key);
        if (toDisk && file != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(config.compressFormat, config.compressQuality, out);
            } catch (IOException e) {
                Log.w(TAG, "putBitmap: cannot write " + file, e);
            } finally {
                CommonUtils.closeQuietly(out);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        BitmapCacheEntry entry = memoryCache != null ? memoryCache.get(key) : null;
        return entry != null ? entry.bitmapReference.get() : null;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        File file = getDiskFile(key);
        return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void clearCache() {
        clearMemoryCache();
        for (File file : listDiskFiles()) {
            file.delete();
        }
    }

    /**
     * Deletes the oldest files until the disk cache is within its size.
     */
    public void flush() {
        File[] files = listDiskFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > config.diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public void close() {
        flush();
        clearMemoryCache();
    }

    private File getDiskFile(String key) {
        return config.diskCacheEnabled && config.diskCacheDir != null
                ? new File(config.diskCacheDir, HashUtils.md5(key)) : null;
    }

    private File[] listDiskFiles() {
        File[] files = config.diskCacheEnabled && config.diskCacheDir != null ? config.diskCacheDir.listFiles() : null;
        return files != null ? files : new File[0];
    }
}
