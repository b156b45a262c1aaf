package mifx.miui.provider.yellowpage.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.common.library.MainThreadRunner;
import mifx.miui.provider.yellowpage.model.BitmapProcessor;
import mifx.miui.util.BitmapUtils;

/**
 * Scales bitmaps to the given width and height, with corners rounded by cornerRadius.
 */
public class ScaledBitmapProcessor implements BitmapProcessor {
    private Context mContext;
    private int cornerRadius;
    private int width;
    private int height;
    /**
     * Set after construction. While it is null, process only returns the bitmap and posts nothing.
     */
    BitmapCallback callback;

    public ScaledBitmapProcessor(Context context, int cornerRadius, int width, int height) {
        mContext = context;
        this.cornerRadius = cornerRadius;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap icon = BitmapUtils.createScaledBitmap(mContext.getResources(), bitmap, width, height, cornerRadius, false);
        if (callback != null) {
            // The callback receives the same scaled bitmap that is returned, through
            // PostResultRunnable passed to MainThreadRunner.post.
            MainThreadRunner.post(new PostResultRunnable(this, icon));
        }
        return icon;
    }
}
