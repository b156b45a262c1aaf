/*
 * Helpers that fetch a bitmap from ImageCache, first from memory and then through its decode path.
 * The lookup key can be built from a URL and the configured thumbnail size.
 */
package com.xiaomi.mms.mx.bitmap.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mms.mx.cache.ImageCache;

public final class ImageUtils {
	public static Bitmap loadBitmap(ImageCache imageCache, String url) {
        final Bitmap bitmap;
        if (TextUtils.isEmpty(url)) {
            Log.e("ImageUtils", "this url is invalid");
            bitmap = null;
        } else {
            int thumbWidth = com.xiaomi.mms.app.cache.DisplayConfig.getThumbWidth();
            int thumbHeight = com.xiaomi.mms.app.cache.DisplayConfig.getThumbHeight();
            // The key is the URL followed by both thumbnail dimensions, so "a.jpg" at 120 by 90
            // becomes "a.jpg#120#90"; different sizes of one URL give distinct keys.
            StringBuilder sb = new StringBuilder(url);
            sb.append("#");
            sb.append(thumbWidth);
            sb.append("#");
            sb.append(thumbHeight);
            bitmap = loadBitmapByKey(imageCache, sb.toString(), thumbWidth, thumbHeight);
        }
        return bitmap;
	}

    public static Bitmap loadBitmapByKey(final ImageCache imageCache, final String key,
                                         final int reqWidth, final int reqHeight) {
        final Bitmap bitmap;
        if (TextUtils.isEmpty(key)) {
            Log.d("ImageUtils", "this key is invalid");
            bitmap = null;
        } else {
            bitmap = imageCache.getFromMemory(key);
            if (bitmap == null) {
                // On a memory miss this calls getDecodedBitmap with a null config and returns that
                // result directly, without putting it into memory here.
                Bitmap bitmapTmp = imageCache.getDecodedBitmap(key, reqWidth, reqHeight, null);
                return bitmapTmp;
            }
        }
        return bitmap;
    }
}
