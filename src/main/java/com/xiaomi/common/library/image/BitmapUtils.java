/*
 * Decodes bitmaps from streams, files, URLs and drawables and fits them to a requested width and
 * height. The decode methods read at high density, scale to the device density, and then pass the
 * result to resizeBitmap, which draws it through fitDrawableToBitmap onto a new canvas of the
 * exact target size. The fit mode decides the layout: mode 2 fits the image inside the target,
 * mode 3 fills the target and crops the center, and any other mode stretches the image. When
 * resizing makes a new bitmap, the decoder recycles the intermediate one. DEBUG_COLORS and
 * debugColorIndex are static state that the debug drawing path shares across calls.
 */
package com.xiaomi.common.library.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import com.xiaomi.common.library.debug.DebugLog;
import com.xiaomi.common.library.util.DisplayUtils;
import com.xiaomi.common.library.util.NetworkUtils2;

/**
 * Helpers for decoding, scaling and fitting bitmaps.
 */
public class BitmapUtils {
    /**
     * Background colors for debug drawing. Each debug-mode call to fitDrawableToBitmap uses the
     * next color in turn.
     */
    static int[] DEBUG_COLORS = new int[] {
            Color.RED, Color.GREEN, Color.BLUE
    };

    /**
     * Index of the next debug color. It wraps to 0 after the last entry and is shared by every
     * caller.
     */
    static int debugColorIndex = 0;

    private BitmapUtils() {
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Decodes the stream, closes it, and returns null if the stream is null or the decode throws.
     * For example, width 0 becomes -1, which sends the call to the plain decode branch.
     */
    public static Bitmap decodeSampledBitmapFromStream(Context context, final InputStream in, int reqWidth, int reqHeight, int mode) {
        Bitmap result = null;
        if (in != null) {
            // A non-positive mode becomes 1, which fitDrawableToBitmap treats as stretch-to-fill.
            if (mode <= 0) {
                mode = 1;
            }
            if (reqWidth <= 0) {
                reqWidth = -1;
            }
            if (reqHeight <= 0) {
                reqHeight = -1;
            }
            try {
                if (reqWidth > 0 && reqHeight > 0) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    // The stream is treated as a high-density source and rescaled to the screen
                    // density. On a device with a higher density, a 100-pixel-wide image therefore
                    // decodes wider than 100 pixels.
                    options.inDensity = DisplayMetrics.DENSITY_HIGH;
                    options.inTargetDensity = DisplayUtils.getDensityDpi();
                    options.inScaled = true;
                    final Bitmap inbm = BitmapFactory.decodeStream(in, null, options);
                    DebugLog.logI("decodeBitmapFromStream - bitmap = " + inbm);
                    final Bitmap outbm = resizeBitmap(context, inbm, reqWidth, reqHeight, mode);
                    // resizeBitmap returns the same object when the decoded size already matches.
                    // Only a distinct intermediate is recycled, so the returned bitmap is never
                    // recycled here.
                    if (inbm != null && inbm != outbm) {
                        inbm.recycle();
                    }
                    result = outbm;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inDensity = DisplayMetrics.DENSITY_HIGH;
                    options.inTargetDensity = DisplayUtils.getDensityDpi();
                    options.inScaled = true;
                    Bitmap inbm = BitmapFactory.decodeStream(in, null, options);
                    result = inbm;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every outcome, success or exception, so callers must not
                // reuse it afterwards.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses a bounds-only pass to choose a subsampling factor, then fits the result to the
     * requested size. The request's sampleSize field is passed to resizeBitmap as the fit mode.
     */
    public static Bitmap decodeSampledBitmapFromFile(Context context, String fileName, ImageReqData requestInfo) {
        Bitmap bitmap = null;
        if (fileName != null) {
            final int reqWidth = requestInfo != null ? requestInfo.mWidth : -1;
            final int reqHeight = requestInfo != null ? requestInfo.mHeight : -1;
            if (reqWidth > 0 && reqHeight > 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName, options);
                // The stored image already has the exact requested size, so it is decoded as-is
                // with no sampling or resize.
                if (options.outWidth == reqWidth && options.outHeight == reqHeight) {
                    bitmap = BitmapFactory.decodeFile(fileName);
                } else if (options.outHeight == -1 || options.outWidth == -1) {
                    DebugLog.logI("Error decode file: " + fileName);
                } else {
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                    options.inJustDecodeBounds = false;
                    final Bitmap inbm = BitmapFactory.decodeFile(fileName, options);
                    if (inbm != null) {
                        final Bitmap outbm = resizeBitmap(context, inbm, reqWidth, reqHeight, requestInfo.sampleSize);
                        if (inbm != null && inbm != outbm) {
                            inbm.recycle();
                        }
                        bitmap = outbm;
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeFile(fileName);
            }
        }
        return bitmap;
    }

    /**
     * Returns the drawable's own bitmap or a scaled copy when the drawable is a BitmapDrawable.
     * Any other drawable is rasterized, at the requested size or else at its intrinsic size.
     */
    public static Bitmap decodeSampledBitmapFromDrawable(Context context, Drawable drawable, ImageReqData imageRequest) {
        Bitmap result;

        if (drawable == null) {
            result = null;
        } else {
            int reqWidth = imageRequest != null ? imageRequest.mWidth : -1;
            int reqHeight = imageRequest != null ? imageRequest.mHeight : -1;
            if (drawable instanceof BitmapDrawable) {
                result = ((BitmapDrawable) drawable).getBitmap();
                // Scaling happens only when both width and height differ from the request. For
                // example, a 100x50 bitmap requested as 100x80 is returned unchanged because its
                // width already matches.
                if (result != null && reqWidth > 0 && reqHeight > 0 && result.getWidth() != reqWidth && result.getHeight() != reqHeight) {
                    final Bitmap outbm = com.xiaomi.common.library.util.BitmapUtils.scaleOrFit(result, imageRequest.mWidth, imageRequest.mHeight);
                    return outbm;
                }
                if (result != null) {
                    return result;
                }
            }
            // When either side is not positive, both sides come from the intrinsic size.
            if (reqWidth <= 0 || reqHeight <= 0) {
                reqWidth = drawable.getIntrinsicWidth();
                reqHeight = drawable.getIntrinsicHeight();
            }
            // Drawables with no intrinsic size, such as a ColorDrawable, report -1, so they yield
            // null instead of a zero-sized bitmap.
            if (reqWidth <= 0 || reqHeight <= 0) {
                return null;
            }
            drawable.setBounds(0, 0, reqWidth, reqHeight);
            // Opaque drawables use RGB_565, which takes half the memory of ARGB_8888 because there
            // is no alpha channel to keep.
            final Bitmap bitmap = Bitmap.createBitmap(reqWidth, reqHeight, drawable.getOpacity() == PixelFormat.OPAQUE ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            // Detaching the bitmap leaves the returned bitmap no longer tied to the canvas.
            canvas.setBitmap(null);
            result = bitmap;
        }
        return result;
    }

    /**
     * Uses the smaller of the two integer ratios, floored at 1, so the decoded image stays at
     * least as large as the request on one side. For example, 1000x800 into 200x200 gives ratios 5
     * and 4, so the sample size is 4. Callers pass positive request sizes.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int heightRatio = height / reqHeight;
        final int widthRatio = width / reqWidth;
        return Math.max(Math.min(heightRatio, widthRatio), 1);
    }

    /**
     * 等比例缩放或裁剪图片
     * @param bitmap
     * @param newWidth  新的宽
     * @param newHeight 新的高
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Context context, final Bitmap bitmap, final int newWidth, final int newHeight, int mode) {
        // Returns null when the bitmap or context is null. Returns the input object itself when
        // its size already matches, and otherwise a new ARGB_8888 bitmap of exactly newWidth by
        // newHeight.
        Bitmap outbm = null;
        if (bitmap != null && context != null) {
            outbm = bitmap;
            final int inWidth = bitmap.getWidth();
            final int inHeight = bitmap.getHeight();
            if (inWidth != newWidth || inHeight != newHeight) {
                final Resources res = context.getResources();
                final Drawable drawable = new BitmapDrawable(res, bitmap);
                outbm = fitDrawableToBitmap(context, drawable, newWidth, newHeight, mode);
            }
        } else {
            DebugLog.logI("bad args: b=" + bitmap + ", c=" + context);
        }
        return outbm;
    }

    /**
     * 等比例缩放或裁剪图片
     * @param drawable
     * @param newWidth  新的宽
     * @param newHeight 新的高
     * @param mode      2 = fit inside, 3 = fill and crop the center
     * @return Bitmap
     */
    public static Bitmap fitDrawableToBitmap(Context context, final Drawable drawable, int newWidth, int newHeight, int mode) {
        // A PaintDrawable is given the target size as its intrinsic size, so it fills the target
        // instead of falling back to the full-size default.
        if (drawable instanceof PaintDrawable) {
            final PaintDrawable painter = (PaintDrawable) drawable;
            painter.setIntrinsicWidth(newWidth);
            painter.setIntrinsicHeight(newHeight);
        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A bitmap with no density would be drawn at its raw pixel size. Giving it the display
            // metrics makes its intrinsic size follow screen density.
            if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
        }
        int width = newWidth;
        int height = newHeight;
        int inWidth = drawable.getIntrinsicWidth();
        int inHeight = drawable.getIntrinsicHeight();
        if (inWidth > 0 && inHeight > 0) {
            if (mode == 2) {
                final float ratio = (float) inWidth / (float) inHeight;
                // 比例大的缩放
                if (ratio >= (float) newWidth / (float) newHeight) {
                    width = newWidth;
                    height = (int) ((float) width / ratio);
                } else {
                    height = newHeight;
                    width = (int) ((float) height * ratio);
                }
            } else if (mode == 3) {
                //截取中心方形区域，缩放至指定宽、高
                if (inWidth > inHeight) {
                    final float ratio = (float) inHeight / (float) newHeight;
                    width = (int) ((float) inWidth / ratio);
                    height = newHeight;
                } else {
                    final float ratio = (float) inWidth / (float) newWidth;
                    width = newWidth;
                    height = (int) ((float) inHeight / ratio);
                }
            }
        } else {
            // Without an intrinsic size, the drawable is stretched over the whole target.
            width = newWidth;
            height = newHeight;
        }
        final Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Centering offsets can be negative in crop mode, which places the image partly outside
        // the canvas.
        int left = (newWidth - width) / 2;
        int top = (newHeight - height) / 2;
        // Runs only when DebugConfig.DEBUG is true. It paints the whole canvas and then the target
        // rectangle, so letterboxing shows during debugging.
        if (DebugConfig.DEBUG) {
            Log.i(ImageWorker.TAG, "left = " + left + "   top = " + top);
            Log.i(ImageWorker.TAG, "width = " + width + "   height = " + height);
            canvas.drawColor(DEBUG_COLORS[debugColorIndex]);
            debugColorIndex++;
            if (debugColorIndex >= DEBUG_COLORS.length) {
                debugColorIndex = 0;
            }
            final Paint paint = new Paint();
            paint.setColor(0xFFCCCC00);
            canvas.drawRect(left, top, left + width, top + height, paint);
        }
        // The drawable's bounds are saved and restored around the draw, so a drawable that is
        // shown elsewhere keeps its layout.
        final Rect oldBounds = new Rect();
        oldBounds.set(drawable.getBounds());
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Accepts a web URL or a local file path and decodes with mode 1, which stretches to the
     * requested size when both dimensions are positive.
     */
    public static Bitmap decodeSampledBitmapFromPath(Context context, String uri, int width, int height) {
        final InputStream in = openInputStream(context, uri);
        return decodeSampledBitmapFromStream(context, in, width, height, 1);
    }

    /**
     * Returns an HTTP response body stream when the string matches Patterns.WEB_URL, and otherwise
     * a FileInputStream on the path. Any Throwable, including a missing file, yields null. The
     * caller owns the stream and must close it.
     */
    public static InputStream openInputStream(Context context, final String uri) {
        InputStream in = null;
        if (uri != null) {
            // The request and client are built before the URL check, so they are created for file
            // paths too.
            final HttpGet request = (HttpGet) NetworkUtils2.createHttpRequest(context, uri, true);
            final HttpClient client = NetworkUtils2.createHttpClient();
            try {
                if (Patterns.WEB_URL.matcher(uri).matches()) {
                    // http
                    final HttpResponse response = client.execute(request);
                    in = response.getEntity().getContent();
                } else {
                    in = new FileInputStream(uri);
                }
            } catch (Throwable th) {
                th.printStackTrace();
                in = null;
            }
        }
        return in;
    }

}
