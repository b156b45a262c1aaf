/*
 * Holds one cached image: a bitmap reference, its ImageLoader state and raw bytes.
 */
package mifx.miui.provider.yellowpage.utils;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

class CacheEntry {
    Reference<Bitmap> bitmapRef;
    ImageLoader.State state;
    byte[] mBytes;
}
