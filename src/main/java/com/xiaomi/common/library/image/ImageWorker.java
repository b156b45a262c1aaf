package com.xiaomi.common.library.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.common.library.device.DeviceUtils;

/**
 * Memory-cache hits are delivered on the caller's thread. Misses load on an AsyncTask, and an
 * AsyncDrawable links the callback to its task.
 */
public abstract class ImageWorker {
    protected static final String TAG = "ImageWorker";

    /**
     * bitmap cache
     */
    ImageCache imageCache;

    private boolean fadeInEnabled = true;

    boolean workPaused = false;

    protected boolean earlyExit = false;

    final Object workLock = new Object();

    protected Context mContext;
    protected Resources mResources;

    protected ImageWorker(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * write bitmap into the cache
     * @param requestInfo
     * @param bitmap
     * @return
     */
    public boolean putImage(ImageReqData requestInfo, Bitmap bitmap) {
        // Writes to the disk cache as well as memory.
        return putImageIntoCache(true, requestInfo, bitmap);
    }

    /**
     * manual put into the cache; should ensure that the key is unique
     * @param requestInfo
     * @param bitmap
     * @return
     */
    public boolean putImageIntoCache(boolean diskCache, ImageReqData requestInfo, Bitmap bitmap) {
        // true means the request passed the checks. With no imageCache nothing is stored, yet the
        // result is still true.
        boolean result = false;
        do {
            if (requestInfo == null) {
                break;
            }
            if (bitmap == null) {
                break;
            }
            if (!requestInfo.isValid()) {
                Log.e(TAG, "error: Request data is valid ------------------------------requestInfo = " + requestInfo.toString());
                break;
            }
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "putImage ******************************    requestInfo = " + requestInfo.toString());
            }
            writeToCache(diskCache, bitmap, requestInfo.getKey());
            result = true;
        } while (false);
        return result;
    }

    private void writeToCache(boolean diskCache, Bitmap bitmap, String k) {
        if (bitmap != null && imageCache != null) {
            imageCache.putBitmap(diskCache, k, bitmap, true);
        }
    }

    /**
     * Checks memory, then disk, on the caller's thread. A recycled bitmap counts as a miss.
     */
    public Bitmap getImage(ImageReqData requestInfo) {
        Bitmap bitmap = null;
        do {
            if (requestInfo == null) {
                break;
            }
            if (!requestInfo.isValid()) {
                Log.e(TAG, "error: Request data is valid ------------------------------requestInfo = " + requestInfo.toString());
                break;
            }
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "getImage ******************************    requestInfo = " + requestInfo.toString());
            }

            //查找内存中的缓存
            if (imageCache != null) {
                bitmap = imageCache.getBitmapFromMemCache(requestInfo.getKey());
            }
            //查找文件中的缓存
            if (bitmap == null && imageCache != null) {
                bitmap = imageCache.getBitmapFromDiskCache(requestInfo.getKey());
            }
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
        } while (false);
        return bitmap;
    }

    /**
     * A memory hit is delivered immediately. If the same request is already loading, nothing
     * happens. Otherwise the callback gets a placeholder AsyncDrawable and a task is started.
     */
    public void loadImage(ImageReqData requestInfo, ImageDrawableCallback callback) {
        do {
            if (requestInfo == null) {
                break;
            }
            if (!requestInfo.isValid()) {
                Log.e(TAG, "error: Request data is valid ------------------------------requestInfo = " + requestInfo.toString());
                break;
            }
            Bitmap bitmap = null;
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "loadImage ******************************    requestInfo = " + requestInfo.toString());
            }
            if (imageCache != null) {
                bitmap = imageCache.getBitmapFromMemCache(requestInfo.getKey());
            }

            if (bitmap != null) {
                // Bitmap in memory cache
                callback.setCacheImageDrawable(new LoadResult(requestInfo, new BitmapDrawable(mResources, bitmap)));
            } else if (cancelPotentialWork(requestInfo, callback)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, callback);
                // Showing the previous bitmap while reloading avoids flashing the placeholder.
                final Drawable oldDrawable = callback.getCacheImageDrawable(requestInfo);
                if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
                    final Bitmap old = ((BitmapDrawable) oldDrawable).getBitmap();
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, old, task);
                    callback.setCacheImageDrawable(new LoadResult(requestInfo, asyncDrawable));
                } else {
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, requestInfo.placeholder, task);
                    callback.setCacheImageDrawable(new LoadResult(requestInfo, asyncDrawable));
                }
                // run serially when preferred or with a single CPU, otherwise in the thread pool
                if (DeviceUtils.preferSerialExecution() || CommonConfig.cpuCount == 1) {
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, requestInfo);
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestInfo);
                }
            }
        } while (false);
    }

    /**
     * init the image cache.
     */
    public void initImageCache(final Context context) {
        setImageCache(ImageCache.getInstance(context));
        new ActionTask(this).execute(1);
    }

    /**
     * Adds an {@link ImageCache} to this {@link ImageWorker}.
     * @param cacheCallback The cache to use
     */
    public void setImageCache(ImageCache cacheCallback) {
        this.imageCache = cacheCallback;
    }

    /**
     * Returns true if the current work has been canceled or if there was no work in
     * progress for this callback.
     * Returns false if the work in progress deals with the same request. The work is not
     * stopped in that case.
     */
    public static boolean cancelPotentialWork(ImageReqData requestInfo, ImageDrawableCallback callback) {
        // Requests are compared with equals. A task with a different or null request is cancelled
        // with interruption allowed.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(requestInfo, callback);
        boolean result = true;
        if (bitmapWorkerTask != null) {
            final ImageReqData oldRequestInfo = bitmapWorkerTask.requestInfo;
            if (oldRequestInfo == null || !oldRequestInfo.equals(requestInfo)) {
                bitmapWorkerTask.cancel(true);
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "cancelPotentialWork - cancelled work for " + requestInfo);
                }
            } else {
                // The same work is already in progress.
                result = false;
            }
        }
        return result;
    }

    /**
     * @param requestInfo
     * @param callback
     * @return Retrieve the currently active work task (if any) associated with this callback.
     *         null if there is no such task.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageReqData requestInfo, ImageDrawableCallback callback) {
        BitmapWorkerTask result = null;
        if (callback != null) {
            // The AsyncDrawable set in loadImage is the only link from a callback to its task.
            final Drawable drawable = callback.getCacheImageDrawable(requestInfo);
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                result = asyncDrawable.getBitmapWorkerTask();
            }
        }
        return result;
    }

    /**
     * Called when the processing is complete and the final bitmap should be handed to the callback.
     * 
     * @param requestInfo
     * @param callback
     * @param bitmap
     */
    void setImageBitmap(ImageReqData requestInfo, ImageDrawableCallback callback, Bitmap bitmap) {
        //fade in?
        if (fadeInEnabled && requestInfo.cacheable) {
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap)
            });
            callback.setCacheImageDrawable(new LoadResult(requestInfo, td));
            td.startTransition(200);
        } else {
            callback.setCacheImageDrawable(new LoadResult(requestInfo, new BitmapDrawable(mResources, bitmap)));
        }
    }

    /**
     * The actual implementation for creating a final bitmap for use in this {@link ImageWorker}. In
     * most cases, this bitmap will end up being put into the cache.
     */
    protected abstract Bitmap processBitmap(ImageReqData requestInfo);

    /**
     * Drops only the memory cache. The disk cache is kept.
     */
    protected void trimMemoryCache() {
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }

    protected void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    protected void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    protected void closeCache() {
        if (imageCache != null) {
            imageCache.close();
            // Set to null after closing, so later calls skip the cache.
            imageCache = null;
        }
    }

    public void clearImageCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }
}
