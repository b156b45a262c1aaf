package mifx.miui.provider.yellowpage.request;

import android.content.Context;

import mifx.miui.provider.yellowpage.cloud.CloudUrls;
import mifx.miui.provider.yellowpage.model.ImageFormat;
import mifx.miui.provider.yellowpage.utils.DeviceInfo;

/**
 * Base URLs of the yellow page services, and the image URLs of avatar names.
 */
public class AvatarUrls {
    private static final int THUMBNAIL_SIZE = 96;

    public static String getServiceUrl() {
        return "http://api.yellowpage.service.example";
    }

    public static String getLocationServiceUrl() {
        return "http://location.service.example";
    }

    public static String getThumbnailUrl(Context context, String name) {
        return CloudUrls.imageUrl(context, name, THUMBNAIL_SIZE, THUMBNAIL_SIZE, ImageFormat.JPG);
    }

    /**
     * A photo is as wide as the screen.
     */
    public static String getPhotoUrl(Context context, String name) {
        int width = DeviceInfo.getScreenWidth(context);
        return CloudUrls.imageUrl(context, name, width, width, ImageFormat.JPG);
    }
}
