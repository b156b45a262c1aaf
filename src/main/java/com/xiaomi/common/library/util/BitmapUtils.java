/*
 * Bitmap helpers for loading drawable resources, releasing bitmaps and redrawing a bitmap into a
 * new ARGB_8888 bitmap of a given size. resize and the general path of scaleOrFit both end in
 * createScaledBitmap, which stretches the whole source into the full target rectangle with
 * filtering. scaleOrFit handles a source smaller than the target in both dimensions separately,
 * drawing it centered into a fresh bitmap.
 */
package com.xiaomi.common.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xiaomi.common.library.CommonConfig;

public class BitmapUtils {
    private static final boolean LOGV = CommonConfig.verbose;

    public BitmapUtils() {
        super();
    }

    public static Bitmap loadDrawableBitmap(Context context, int id) {
        Resources res = context.getResources();
        Bitmap ret = null;
        // A BitmapDrawable yields its backing bitmap; other drawable types fall back to decoding
        // the same resource id with BitmapFactory, which may return null.
        Drawable d = res.getDrawable(id);
        if(d instanceof BitmapDrawable) {
            ret = ((BitmapDrawable)d).getBitmap();
        }
        else {
            ret = BitmapFactory.decodeResource(res, id);
        }

        return ret;
    }

    /**
     * Accepts null, and skips a bitmap that is already recycled, so repeated calls are harmless.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static Bitmap resize(Bitmap bitmap, int targetWidth, int targetHeight, boolean recycle) {
        // Stretches to exactly the target size without keeping the aspect ratio; recycle frees the
        // source after drawing.
        return BitmapUtils.createScaledBitmap(bitmap, targetWidth, targetHeight, Bitmap.Config.ARGB_8888, recycle);
    }

    private static Bitmap createScaledBitmap(Bitmap bitmap, int targetWidth, int targetHeight,
                                             Bitmap.Config config, boolean recycle) {
        Bitmap result = null;
        // A null source returns null.
        if(bitmap != null) {
            result = Bitmap.createBitmap(targetWidth, targetHeight, config);
            if(result != null) {
                // Copying the density keeps the scaled bitmap drawn with the same density scaling
                // as the source.
                result.setDensity(bitmap.getDensity());
                Canvas canvas = new Canvas(result);
                // Flags 3 are Paint.ANTI_ALIAS_FLAG (1) plus FILTER_BITMAP_FLAG (2), smoothing the
                // scaled draw.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect(0, 0, targetWidth, targetHeight), null);
                if(recycle) {
                    // The source is recycled only after drawing finishes; when recycle is true the
                    // caller must not use it afterwards.
                    bitmap.recycle();
                }

                // Detaches the canvas from the result bitmap.
                canvas.setBitmap(null);
            }
        }

        return result;
    }

    public static Bitmap scaleOrFit(Bitmap src, int width, int height) {
        Bitmap ret = src;
        // Non-positive target sizes return src itself; with both sizes positive, src must be
        // non-null.
        if(width > 0) {
            if(height > 0) {
                int w = src.getWidth();
                int h = src.getHeight();
                // Only a source smaller in both dimensions is padded: e.g. 100x50 into 200x100
                // gives offsets (200-100)/2=50 and (100-50)/2=25 on a transparent bitmap.
                if(w < width) {
                    if(h < height) {
                        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas();
                        canvas.setBitmap(result);
                        float sx = ((float)width) / ((float)w);
                        float sy = ((float)height) / ((float)h);
                        if(sx > 1f || (sy > 1f)) {
                            // Source is smaller: center it without scaling
                            canvas.drawBitmap(src, ((float)((width - w) / 2)), ((float)((height - h) / 2)), null);
                        }
                        else {
                            Matrix matrix = new Matrix();
                            matrix.setScale(sx, sy);
                            canvas.drawBitmap(src, matrix, null);
                        }

                        canvas.setBitmap(null);
                        ret = result;
                        return ret;
                    }
                }

                // Any other source, including one larger in just one dimension, is stretched to
                // width x height.
                ret = BitmapUtils.resize(src, width, height, false);
            }
        }

        return ret;
    }
}
