package mifx.miui.provider.yellowpage.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.common.library.MainThreadRunner;
import mifx.miui.provider.yellowpage.model.BitmapProcessor;
import mifx.miui.util.BitmapUtils;

/**
 * Frames bitmaps: cut to the mask drawable, over the background one and under the foreground one.
 */
public class ScaledBitmapProcessor implements BitmapProcessor {
    private Context mContext;
    private int foregroundId;
    private int backgroundId;
    private int maskId;
    /**
     * Set after construction. While it is null, process only returns the bitmap and posts nothing.
     */
    BitmapCallback callback;

    public ScaledBitmapProcessor(Context context, int foregroundId, int backgroundId, int maskId) {
        mContext = context;
        this.foregroundId = foregroundId;
        this.backgroundId = backgroundId;
        this.maskId = maskId;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap icon = BitmapUtils.createScaledBitmap(mContext.getResources(), bitmap, backgroundId, maskId, foregroundId, false);
        if (callback != null) {
            // The callback receives the same framed bitmap that is returned, through
            // PostResultRunnable passed to MainThreadRunner.post.
            MainThreadRunner.post(new PostResultRunnable(this, icon));
        }
        return icon;
    }
}
