/*
 * Loads one image's bitmap off the UI thread and applies it if the ImageView is still waiting for
 * this task. The background step checks the memory cache, falls back to the manager's loadBitmap
 * and caches new results; the UI step passes the result to applyBitmap.
 * ImageManager2.activeTaskCount rises in onPreExecute and falls in onCancelled or onPostExecute,
 * since AsyncTask calls one of the two.
 */
package com.xiaomi.mms.mx.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.xiaomi.mms.mx.bitmap.image.BaseImage;

import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask<BaseImage, Void, Bitmap> {
    /**
     * Set in doInBackground and read in onPostExecute so that applyBitmap knows which image was
     * loaded.
     */
    BaseImage image;
    final ImageManager2 manager;
    private final WeakReference<ImageView> viewRef;

    public BitmapLoadTask(ImageManager2 manager, ImageView imageView) {
        this.manager = manager;
        this.viewRef = new WeakReference(imageView);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ImageManager2.activeTaskCount = ImageManager2.activeTaskCount + 1;
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        ImageManager2.activeTaskCount = ImageManager2.activeTaskCount - 1;
    }

    @Override
    protected Bitmap doInBackground(BaseImage... params) {
        this.image = params[0];
        Bitmap bitmap = null;
        String lockKey = ImageManager2.getLockKey(this.image.getMemCacheKey());
        // An empty lock key skips loading entirely, so the task returns null and nothing is
        // applied.
        if (!TextUtils.isEmpty(lockKey)) {
            // Serialize loads of the same image
            synchronized (lockKey) {
                if (this.manager.mImageCache != null) {
                    bitmap = this.manager.mImageCache.getFromMemory(this.image.getMemCacheKey());
                }
                // Before the slow load, it rechecks cancellation, that the view is still bound to
                // this task, and that the manager is not in state 3.
                if (bitmap == null && !isCancelled() && getAttachedImageView() != null && this.manager.mState != 3) {
                    bitmap = this.manager.loadBitmap(this.image);
                }
                if (bitmap != null && this.manager.mImageCache != null) {
                    this.manager.mImageCache.putToMemory(this.image.getMemCacheKey(), bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageManager2.activeTaskCount = ImageManager2.activeTaskCount - 1;
        // A result is discarded if the task was cancelled or the manager reached state 3 while it
        // ran.
        if (isCancelled() || this.manager.mState == 3) {
            bitmap = null;
        }
        ImageView attachedImageView = getAttachedImageView();
        if (bitmap != null && attachedImageView != null) {
            this.manager.applyBitmap(attachedImageView, bitmap, this.image);
        }
    }

    // Returns the view only while this task is still the one bound to it
    private ImageView getAttachedImageView() {
        ImageView imageView = (ImageView) this.viewRef.get();
        if (this == ImageManager2.getBitmapLoadTask(imageView)) {
            return imageView;
        }
        return null;
    }
}
