/*
 * Reports external storage state and free space; isUsable needs it mounted, not removed and above
 * the low-space limit.
 */
package app.log;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static boolean isRemoved() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);
    }

    public static boolean isUnmounted() {
        return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isLowSpace() {
        // The limit is 100 * 1024 = 102400 bytes; exactly that much still counts as low.
        return availableBytes() <= 100 * 1024;
    }

    public static boolean isUsable() {
        return !isUnmounted() && !isLowSpace() && !isRemoved();
    }

    public static long availableBytes() {
        // An unmounted volume reports 0 bytes, so it also counts as low space.
        if (isUnmounted()) {
            return 0;
        }

        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSize();

        // Four blocks are held back: 10 available blocks of 4096 bytes gives 6 * 4096 = 24576.
        // Under four blocks the result is negative and still counts as low.
        return (stat.getAvailableBlocks() - 4L) * blockSize;
    }
}
