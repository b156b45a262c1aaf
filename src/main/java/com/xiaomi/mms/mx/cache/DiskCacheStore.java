package com.xiaomi.mms.mx.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.xiaomi.mms.mx.bitmap.reader.BitmapReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The disk level of ImageCache: a DiskCache that stores bytes, streams, files and compressed
 * bitmaps under a key and decodes them back at a requested size.
 */
public class DiskCacheStore extends DiskCache {
    private static final String TAG = "DiskCacheStore";

    private Bitmap.CompressFormat compressFormat = ImageCache.COMPRESS_FORMAT;
    private int compressQuality = 80;
    private final BitmapReader reader = new BitmapReader();

    private DiskCacheStore(File directory, long maxSize) throws IOException {
        super(directory, maxSize);
    }

    /** Opens the store in the directory, making it if needed; null when it can't be used. */
    public static DiskCacheStore open(Context context, File directory, int maxSize) {
        directory.mkdirs();
        try {
            return new DiskCacheStore(directory, maxSize);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + directory + ": " + e);
            return null;
        }
    }

    public void setCompress(Bitmap.CompressFormat format, int quality) {
        compressFormat = format;
        compressQuality = quality;
    }

    public DiskCache getDiskLruCache() {
        return this;
    }

    public void put(String key, byte[] data) {
        putStream(key, new ByteArrayInputStream(data));
    }

    public void put(String key, Bitmap bitmap) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (bitmap.compress(compressFormat, compressQuality, data)) {
            put(key, data.toByteArray());
        }
    }

    /** Stores a copy of the file. */
    public void put(String key, String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            putStream(key, in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + filePath + ": " + e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Stores what the stream holds; a write of the key already under way wins. */
    public void putStream(String key, InputStream stream) {
        try {
            Editor editor = edit(key);
            if (editor == null) {
                return;
            }
            OutputStream out = null;
            boolean written = false;
            try {
                out = editor.newOutputStream(0);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                written = true;
            } finally {
                IoUtils.closeQuietly(out);
                if (written) {
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot store " + key + ": " + e);
        }
    }

    public Bitmap getDecodedBitmap(String key, int reqWidth, int reqHeight, Bitmap.Config config) {
        return reader.read(this, key, reqWidth, reqHeight, config);
    }

    /** Removes every entry but those being written. */
    public synchronized void clearCache() {
        try {
            for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
                remove(entry.key, true);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot clear: " + e);
        }
    }
}
