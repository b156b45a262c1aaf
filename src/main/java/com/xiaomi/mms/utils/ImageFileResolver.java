package com.xiaomi.mms.utils;

import android.text.TextUtils;

import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.mx.cache.DiskCache;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.utils.cache.MxHttpImage;

import java.io.File;

import miui.net.micloudrichmedia.MiCloudRichMediaManager;

/**
 * Maps an image url to its file in the "common_image_cache" disk cache and starts the download
 * into that file.
 */
public class ImageFileResolver {

    public static File getImageFile(String url, int memorySize, int diskSize, String parameter) {
        return getImageFile(url, 0, memorySize, diskSize, parameter, null);
    }

    /**
     * Uses type 1 with diskSize 0, both part of the cache key.
     */
    public static File getImageFile(String url, int memorySize, MiCloudRichMediaManager.TransmissionProgress progress) {
        return getImageFile(url, 1, memorySize, 0, null, progress);
    }

    /**
     * @param url         image url
     * @param type        0 for a sized image, 1 for a download with progress
     * @param memorySize  passed on to the download
     * @param diskSize    size used for the cache key and the requested dimensions
     * @param parameter   mms parameter information
     * @param progressCbk callback for download task
     * @return image file in the common image cache, or null for an empty url
     */
    public static File getImageFile(String url, int type, int memorySize, int diskSize, String parameter, MiCloudRichMediaManager.TransmissionProgress progressCbk) {
        if (TextUtils.isEmpty(url)) return null;
        // Images are square: diskSize serves as both width and height in the key.
        String key = MxHttpImage.diskKey(url, type, diskSize, diskSize);

        DiskCache diskCache = ImageCacheRegistry.getNamedCache(DisplayConfig.getApplication(), "common_image_cache").getDiskCache();

        File file = new File(diskCache.getDirectory(), key);
        if (type == 1) {
            MiCloudRichMediaDownloader.download(url, file, memorySize, progressCbk);
        } else if (type == 0) {
            // The requested size is diskSize twice, e.g. 200 gives "200x200".
            MiCloudRichMediaDownloader.download(url, file, memorySize, String.format("%dx%d", diskSize, diskSize), parameter);
        }
        // The File is built from the key alone; this method does not check that it exists. Types
        // other than 0 and 1 get the path with no download.
        return file;
    }
}
