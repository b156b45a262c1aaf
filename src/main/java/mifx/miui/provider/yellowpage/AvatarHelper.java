/*
 * Static entry points that route yellow-page avatar work through ImageLoader.getInstance for the
 * given context. Each lookup wraps the number or name string in a YellowPageAvatar and passes it
 * to the loader to get a bitmap, its bytes, or a load into an ImageView. The remaining calls
 * pause, resume or cancel loading on that same loader.
 */
package mifx.miui.provider.yellowpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import mifx.miui.provider.yellowpage.model.BitmapProcessor;
import mifx.miui.provider.yellowpage.model.Image;
import mifx.miui.provider.yellowpage.model.YellowPageAvatar;
import mifx.miui.provider.yellowpage.model.YellowPageAvatarFormat;
import mifx.miui.provider.yellowpage.utils.ImageLoader;

public class AvatarHelper {
    /**
     * Uses the number thumbnail format; z is passed to getBitmap unchanged.
     */
    public static Bitmap getAvatarBitmap(Context context, String str, boolean z) {
        return ImageLoader.getInstance(context).getBitmap(new YellowPageAvatar(context, str, YellowPageAvatarFormat.THUMBNAIL_NUMBER), z);
    }

    /**
     * Unlike getAvatarBitmap, this asks for the name thumbnail format.
     */
    public static byte[] getAvatarBytes(Context context, String str, boolean z) {
        return ImageLoader.getInstance(context).getBitmapBytes(new YellowPageAvatar(context, str, YellowPageAvatarFormat.THUMBNAIL_NAME), z);
    }

    public static void loadAvatar(Context context, ImageView imageView, BitmapProcessor bitmapProcessor, String str, int i) {
        Image yellowPageAvatar = new YellowPageAvatar(context, str, YellowPageAvatarFormat.THUMBNAIL_NUMBER);
        // The processor is set on the avatar before loadImage is called, so the request already
        // carries it; i is passed to loadImage unchanged.
        yellowPageAvatar.setProcessor(bitmapProcessor);
        ImageLoader.getInstance(context).loadImage(imageView, yellowPageAvatar, i);
    }

    public static void pauseImageLoading(Context context) {
        ImageLoader.getInstance(context).pause();
    }

    public static void cancelAvatarLoad(Context context, ImageView imageView) {
        ImageLoader.getInstance(context).cancelRequest(imageView);
    }

    public static void resumeImageLoading(Context context) {
        ImageLoader.getInstance(context).resume();
    }
}
