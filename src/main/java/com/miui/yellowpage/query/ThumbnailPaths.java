/*
 * Gives the thumbnail location: the app cache directory and the fixed archive name thumbnails.zip.
 */
package com.miui.yellowpage.query;

import android.content.Context;

public class ThumbnailPaths {
    public static String getThumbnailDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getThumbnailZipName(Context context) {
        return "thumbnails.zip";
    }
}
