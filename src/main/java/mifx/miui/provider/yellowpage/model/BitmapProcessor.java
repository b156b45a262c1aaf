/*
 * Hook that transforms a bitmap; Image.applyProcessor routes bitmaps through it.
 */
package mifx.miui.provider.yellowpage.model;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    public Bitmap process(Bitmap bitmap);
}
