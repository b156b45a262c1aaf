/*
 * Drives thumbnail loading for the photo picker and holds the picker's selection. Each instance
 * wraps an image worker that shows images in views, optionally backed by a shared memory cache,
 * and forwards pause() and resume() to it. The selection, its limit, the chosen folder and a dirty
 * flag are static, so all instances and callers share one set; clearSelection() resets them and
 * also empties the thumbnail cache's memory.
 */
package com.xiaomi.photo.image;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.miui.mmslite.R;
import com.xiaomi.mms.mx.bitmap.image.BaseImage;
import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.mx.cache.ImageCacheConfig;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.mx.cache.ImageManager2;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.photo.picker.PhotoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import mifx.miui.util.CommonUtils;

public class ImageManager {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String selectedFolderPath = null;
    public static int maxSelection = 1;
    private static boolean selectionDirty = false;
    private static ArrayList<PhotoItem> selectedItems = new ArrayList<>();
    private ImageCache mImageCache;
    private ImageManager2 mImageWorker;

    public enum MEM_CONFIG {
        THUMBNAIL,
        NONE
    }

    /**
     * Values outside 1 to 10 are ignored and the previous limit stays.
     */
    public static void setMaxSelection(int max) {
        if (max >= 1 && max <= 10) {
            maxSelection = max;
        }
    }

    public ImageManager() {
        initWorker(MEM_CONFIG.NONE);
    }

    public ImageManager(MEM_CONFIG config) {
        initWorker(config);
    }

    private void initWorker(MEM_CONFIG config) {
        if (config == MEM_CONFIG.THUMBNAIL) {
            // Thumbnail mode looks up the registry cache under the same name that clearSelection
            // later uses.
            this.mImageCache = ImageCacheRegistry.getCache(DisplayConfig.getApplication(), new ImageCacheConfig
                    ("photo_plug_cache_name_thumbnail", getCacheSize()));
        } else if (config == MEM_CONFIG.NONE) {
            this.mImageCache = null;
        }
        this.mImageWorker = new ImageManager2(DisplayConfig.getApplication());
        this.mImageWorker.setImageCache(this.mImageCache);
        this.mImageWorker.setLoadingImage(R.drawable.pic_loading_bg);
    }

    public void setLoadingImage(int defaultImage) {
        this.mImageWorker.setLoadingImage(defaultImage);
    }

    public void loadImage(ImageView imageView, BaseImage item) {
        this.mImageWorker.display(item, imageView);
    }

    public void pause() {
        this.mImageWorker.pause();
    }

    public void resume() {
        this.mImageWorker.resume();
    }

    public static void addSelected(PhotoItem item) {
        // Duplicates are detected by the item's equality, so adding the same item twice keeps one
        // entry.
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    public static void removeSelected(PhotoItem item) {
        if (item != null) {
            selectedItems.remove(item);
        }
    }

    public static boolean hasSelected() {
        return selectedItems.size() > 0;
    }

    public static int selectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter the shared
     * selection.
     */
    public static ArrayList<PhotoItem> getSelectedItems() {
        return selectedItems;
    }

    public static boolean canSelectMore(Context context) {
        // At the limit, a toast naming the limit is shown and false is returned; with a limit of 3
        // and three items already selected, a fourth is refused.
        if (selectedItems.size() < maxSelection) {
            return true;
        }
        Toast.makeText(context, String.format(context.getString(R.string.photo_picker_warning_toast), new
                Object[]{Integer.valueOf(maxSelection)}), Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isSelected(PhotoItem item) {
        return selectedItems.contains(item);
    }

    public static void clearSelection(Context context) {
        ImageCache nameCache = ImageCacheRegistry.getNamedCache(context, "photo_plug_cache_name_thumbnail");
        if (nameCache != null) {
            nameCache.clearMemory();
        }
        selectedItems.clear();
        selectedFolderPath = null;
        selectionDirty = false;
    }

    public static File getTempDir() {
        // Creates the "temp" folder under the app's cache directory when it is absent, and returns
        // it in either case.
        File file = new File(CommonUtils.getCacheDir(DisplayConfig.getApplication()), "temp");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static boolean isSelectionDirty() {
        return selectionDirty;
    }

    public static void setSelectionDirty(boolean dirty) {
        selectionDirty = dirty;
    }

    public static double getSelectedTotalSize() {
        double total = 0.0d;
        for (PhotoItem item : selectedItems) {
            // Sums on-disk sizes in bytes; a null or empty path, or a missing file, counts as 0.
            total += fileLength(item.getFilePath());
        }
        return total;
    }

    public static double fileLength(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0.0d;
        }
        return (double) new File(filePath).length();
    }

    public static String formatSize(double size) {
        // Uses decimal steps of 1000 with one digit after the point, so 1536 gives "1.5K" and
        // 2500000 gives "2.5M".
        DecimalFormat format = new DecimalFormat("#.0");
        if (size < 1000.0d) {
            return format.format(size) + "B";
        }
        if (size < 1000000.0d) {
            return format.format(size / 1000.0d) + "K";
        }
        if (size < 1.0E9d) {
            return format.format(size / 1000000.0d) + "M";
        }
        return format.format(size / 1.0E9d) + "G";
    }

    public static int getCacheSize() {
        // A quarter of the app's memory class in bytes, clamped between 10 and 20 MiB: a class of
        // 64 gives 16 MiB, 32 gives the 10 MiB floor and 128 gives the 20 MiB ceiling.
        return Math.min(Math.max((((ActivityManager) DisplayConfig.getApplication().getSystemService
                ("activity")).getMemoryClass() * 1048576) / 4, 10485760), 20971520);
    }
}
