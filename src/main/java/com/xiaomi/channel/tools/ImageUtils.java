/*
 * Image helpers: detecting a file's format from its leading bytes, decoding a downscaled bitmap,
 * rotating a bitmap, and testing whether a matrix maps a rectangle to a non-empty one. Format
 * detection reads the first four bytes, turns them into upper-case hex and matches that against a
 * table of known header prefixes. Decoding and rotation catch OutOfMemoryError; decoding then
 * returns null, and rotation returns the unrotated bitmap.
 */
package com.xiaomi.channel.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: Image util;
 */
public class ImageUtils {
    /**
     * Maps a hex header prefix to a lower-case type name; the keys run from four to eight hex
     * digits.
     */
    private static final HashMap<String, String> HEADER_TYPES
            = new HashMap<String, String>();

    static {
        HEADER_TYPES.put("FFD8FF", "jpg");
        HEADER_TYPES.put("89504E47", "png");
        HEADER_TYPES.put("47494638", "gif");
        HEADER_TYPES.put("424D", "bmp");
    }


    public static boolean isGifFile(String path) {
        // False when the type is unrecognised or the file cannot be read, since getImageType then
        // returns null.
        String type = getImageType(path);
        return "gif".equals(type);
    }


    public static String getImageType(String path) {
        String header = getFileHeaderHex(path);
        if (header == null) {
            return null;
        }
        // headers have different lengths, so match them as prefixes
        for (Map.Entry<String, String> entry : HEADER_TYPES.entrySet()) {
            // HashMap iteration order is unspecified, but no key is a prefix of another, so at
            // most one entry can match.
            if (header.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the first bytes of the file as an upper-case hex string.
     */
    private static String getFileHeaderHex(String path) {
        FileInputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(path);
            // Four bytes cover the longest header key.
            byte[] b = new byte[4];
            // The count actually read is not checked; a file shorter than four bytes leaves zero
            // bytes at the end, so its hex ends in "00".
            is.read(b, 0, b.length);
            value = bytesToHexString(b);
        } catch (Exception e) {
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
        // Stays null if opening or reading threw, which getImageType treats as an unknown type.
        return value;
    }

    /*
     * {0xFF, 0xD8, 0xFF} -> "FFD8FF"
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns the signed byte into 0 to 255, so byte -1 becomes 255 and hex "FF"
            // rather than "FFFFFFFF".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            // Pads single digits, so 0x8 gives "08"; every byte then takes two characters and the
            // prefixes line up.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Desample given image file to avoid oom.
     *
     * @param filePath originial file path
     * @param minSide  destination minimal side.
     * @return desampled bitmap.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int minSide) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight; decodeFile returns
        // no bitmap in this mode.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(filePath, options);

        // minSide must be non-zero or this division throws. Integer division rounds down, so a
        // 3000x2000 image with minSide 500 gives 4 and decodes at about 750x500.
        options.inSampleSize = Math.min(options.outWidth, options.outHeight)
                / minSide;
        // A result below 1, for an image smaller than minSide or an unreadable file, is raised to
        // 1, meaning full size.
        options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize : 1;
        options.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            Log.e("ImageUtils", "resizeImage decodeFile out of memory");
        }

        // Null when the file could not be decoded or decoding ran out of memory.
        return bitmap;
    }

    /**
     * Rotate image with given degree.
     *
     * @param bitmap  original bitmap
     * @param degrees degrees to rotate
     * @return rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return bitmap;
        }

        // Java's remainder keeps the sign, so -90 stays -90 and 450 becomes 90; multiples of 360
        // give 0, and the input comes back unchanged.
        degrees %= 360;
        if (degrees == 0) {
            return bitmap;
        }

        if (bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the bitmap's centre; createBitmap sizes the result to the rotated
            // bounds, so 90 degrees swaps width and height.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the source itself, so the original is recycled only when
                // a new bitmap was made; after that, callers must use only the returned bitmap.
                if (bitmap != bmp2) {
                    bitmap.recycle();
                    bitmap = bmp2;
                }
            } catch (OutOfMemoryError ex) {
                // Out of memory leaves the original bitmap unrotated, and it is what the method
                // returns.
                ;
            }
        }
        return bitmap;
    }

    /**
     * Check this rect is valid after applying this matrix or not.
     */
    public static boolean isRectValidAfterTransform(int width, int height, Matrix matrix) {
        RectF srcRect = new RectF(0, 0, width, height);
        RectF dstRect = new RectF();
        // Maps the width-by-height rectangle at the origin and keeps its bounding box.
        matrix.mapRect(dstRect, srcRect);
        // Each side must round to at least 1; scaling 100x100 by 0.004 gives 0.4, which rounds to
        // 0 and fails.
        return Math.round(dstRect.height()) > 0 && Math.round(dstRect.width()) > 0;
    }
}
