/*
 * Holds one bitmap with its display delay and an optional index; recycle frees the bitmap's
 * pixels.
 */
package mifx.miui.util;

import android.graphics.Bitmap;

/* package */ class Frame {

    public Bitmap bitmap;
    public int delay;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public int mIndex;

    public Frame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public Frame(Bitmap bitmap, int delay, int index) {
        this(bitmap, delay);
        this.mIndex = index;
    }

    public void recycle() {
        // Skips a null bitmap and one that is already recycled, so calling recycle twice is
        // harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
