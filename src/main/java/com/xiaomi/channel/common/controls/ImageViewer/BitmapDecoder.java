package com.xiaomi.channel.common.controls.ImageViewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xiaomi.common.library.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    /**
     * Decodes the image to at most maxPixels, halving its sides as often as that takes. Null when
     * the source cannot be read as an image.
     */
    public static Bitmap decodeBitmap(InputStreamSource source, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) > maxPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(source, options);
    }

    private static Bitmap decode(InputStreamSource source, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = source.open();
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtils.closeQuietly(in);
        }
    }
}
