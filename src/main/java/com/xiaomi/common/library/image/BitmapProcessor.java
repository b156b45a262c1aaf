package com.xiaomi.common.library.image;

import android.graphics.Bitmap;

/**
 * A simple callback interface for processing an image in an {@link ImageWorker} before it gets cached.
 * 
 */
public interface BitmapProcessor {
    /**
     * @param requestInfo The request to create the bitmap for.
     * @return A new resulting bitmap after it has been processed. If null is returned, no caching
     *         will occur.
     */
    public Bitmap process(ImageReqData requestInfo);
}
