package com.xiaomi.common.library.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A custom Drawable that is handed to the callback while the work is in progress. Contains a
 * reference to the actual worker task, so that it can be stopped if a new binding is required, and
 * makes sure that only the last started worker task can bind its result.
 * 
 */
class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so this drawable never keeps its task alive. A collected task reads as null, meaning
     * no work.
     */
    private final WeakReference<BitmapWorkerTask> taskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return taskReference.get();
    }
}
