package mifx.miui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Framed pictures, such as contact photos: a picture cut to the shape of a mask drawable, over a
 * background drawable and under a foreground one, at the mask's size.
 */
public class BitmapUtils {

    public static Bitmap createScaledBitmap(Resources res, Bitmap picture, int backgroundId, int maskId,
            int foregroundId, boolean recyclePicture) {
        if (picture == null) {
            return null;
        }
        Drawable mask = res.getDrawable(maskId);
        Rect bounds = new Rect(0, 0, Math.max(1, mask.getIntrinsicWidth()), Math.max(1, mask.getIntrinsicHeight()));
        Bitmap framed = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        draw(res.getDrawable(backgroundId), canvas, bounds);
        int layer = canvas.saveLayer(0, 0, bounds.width(), bounds.height(), null);
        draw(mask, canvas, bounds);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(picture, null, bounds, paint);
        canvas.restoreToCount(layer);
        draw(res.getDrawable(foregroundId), canvas, bounds);
        if (recyclePicture) {
            picture.recycle();
        }
        return framed;
    }

    /**
     * The picture at path (file or URL), decoded near width x height, then framed.
     */
    public static Bitmap decodeBitmap(Context context, String path, int width, int height, int foregroundId,
            int backgroundId, int maskId) {
        return createScaledBitmap(context.getResources(),
                com.xiaomi.common.library.image.BitmapUtils.decodeSampledBitmapFromPath(context, path, width, height),
                backgroundId, maskId, foregroundId, true);
    }

    private static void draw(Drawable drawable, Canvas canvas, Rect bounds) {
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }
}
