package com.xiaomi.common.library.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Loads one request in the background: from the disk cache, else through the worker's
 * processBitmap, which is then cached. The result goes to the callback only while the callback
 * still shows this task's AsyncDrawable.
 */
class BitmapWorkerTask extends AsyncTask<ImageReqData, Void, Bitmap> {
    final ImageWorker owner;
    private final WeakReference<ImageDrawableCallback> callbackReference;
    ImageReqData requestInfo;

    BitmapWorkerTask(ImageWorker owner, ImageDrawableCallback callback) {
        this.owner = owner;
        this.callbackReference = new WeakReference<ImageDrawableCallback>(callback);
    }

    @Override
    protected Bitmap doInBackground(ImageReqData... params) {
        requestInfo = params[0];
        ImageCache cache = owner.imageCache;
        Bitmap bitmap = null;
        if (cache != null && !isCancelled() && getAttachedCallback() != null) {
            bitmap = cache.getBitmapFromDiskCache(requestInfo.getKey());
            if (bitmap != null) {
                cache.putBitmap(false, requestInfo.getKey(), bitmap, true);
            }
        }
        if (bitmap == null && !isCancelled() && getAttachedCallback() != null) {
            bitmap = owner.processBitmap(requestInfo);
            if (bitmap != null && requestInfo.cacheable && cache != null) {
                cache.putBitmap(true, requestInfo.getKey(), bitmap, true);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageDrawableCallback callback = getAttachedCallback();
        if (bitmap != null && callback != null && !isCancelled()) {
            owner.setImageBitmap(requestInfo, callback, bitmap);
        }
    }

    private ImageDrawableCallback getAttachedCallback() {
        ImageDrawableCallback callback = callbackReference.get();
        return this == ImageWorker.getBitmapWorkerTask(requestInfo, callback) ? callback : null;
    }
}
