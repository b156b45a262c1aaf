package com.xiaomi.mms.mx.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.mx.bitmap.image.BaseImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts images into views off the main thread, through a memory cache. While paused, new requests
 * wait for resume; once stopped, results are dropped.
 */
public class ImageManager2 {
    private static final int STATE_RUNNING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_STOPPED = 3;

    static int activeTaskCount = 0;

    final Context mContext;
    ImageCache mImageCache;
    int mState = STATE_RUNNING;
    private boolean mCacheEnabled = true;
    private Bitmap mLoadingBitmap;
    private final List<Object[]> mPendingRequests = new ArrayList<Object[]>();

    public ImageManager2(Context context) {
        mContext = context;
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    /** Whether display shows a bitmap already in memory at once, without a task. */
    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void display(BaseImage image, ImageView view) {
        if (image == null || view == null) {
            return;
        }
        Bitmap cached = mCacheEnabled && mImageCache != null ? mImageCache.getFromMemory(image.getMemCacheKey()) : null;
        if (cached != null) {
            cancelTask(view);
            applyBitmap(view, cached, image);
            return;
        }
        BitmapLoadTask previous = getBitmapLoadTask(view);
        if (previous != null && previous.image != null
                && previous.image.getMemCacheKey().equals(image.getMemCacheKey())) {
            return;
        }
        cancelTask(view);
        BitmapLoadTask task = new BitmapLoadTask(this, view);
        Bitmap loading = image.getLoadingBitmap() != null ? image.getLoadingBitmap() : mLoadingBitmap;
        view.setImageDrawable(new LoadingDrawable(mContext.getResources(), loading, task));
        if (mState == STATE_PAUSED) {
            mPendingRequests.add(new Object[] {task, image});
        } else {
            AsyncTaskUtils.executeOnPool(image.getAsyncLoadLevel(), task, image);
        }
    }

    public void pause() {
        mState = STATE_PAUSED;
    }

    public void resume() {
        mState = STATE_RUNNING;
        for (Object[] request : mPendingRequests) {
            BitmapLoadTask task = (BitmapLoadTask) request[0];
            BaseImage image = (BaseImage) request[1];
            AsyncTaskUtils.executeOnPool(image.getAsyncLoadLevel(), task, image);
        }
        mPendingRequests.clear();
    }

    public void stop() {
        mState = STATE_STOPPED;
        mPendingRequests.clear();
    }

    Bitmap loadBitmap(BaseImage image) {
        return image.getBitmap(mImageCache);
    }

    /** Shows the bitmap now, then swaps in the drawable the decode task builds from it. */
    void applyBitmap(ImageView view, Bitmap bitmap, BaseImage image) {
        DrawableDecodeTask task = new DrawableDecodeTask(this, view, bitmap, image);
        view.setImageDrawable(new EntryDrawable(mContext.getResources(), bitmap, task));
        AsyncTaskUtils.executeOnPool(image.getAsyncLoadLevel(), task);
    }

    /** One lock object per key, so that loads of the same image run one after another. */
    static String getLockKey(String key) {
        return key == null ? null : key.intern();
    }

    static BitmapLoadTask getBitmapLoadTask(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        return drawable instanceof LoadingDrawable ? ((LoadingDrawable) drawable).mTask.get() : null;
    }

    static DrawableDecodeTask getDrawableDecodeTask(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        return drawable instanceof EntryDrawable ? ((EntryDrawable) drawable).getEntryRef() : null;
    }

    private static void cancelTask(ImageView view) {
        BitmapLoadTask task = getBitmapLoadTask(view);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** The placeholder a view shows while its load task runs. */
    private static class LoadingDrawable extends BitmapDrawable {
        final WeakReference<BitmapLoadTask> mTask;

        LoadingDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            mTask = new WeakReference<BitmapLoadTask>(task);
        }
    }
}
