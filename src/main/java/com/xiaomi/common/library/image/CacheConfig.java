/*
 * Holds the settings for an image cache: memory and disk sizes, compression format and quality,
 * and enable flags. The constructor resolves and creates the disk directory up front.
 * setMemCacheSizePercent can replace the fixed 1 MB memory size with a share of the app's heap
 * class.
 */
package com.xiaomi.common.library.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.common.library.util.CommonUtils;

import java.io.File;

public class CacheConfig {
	public File diskCacheDir;
	public int memCacheSize = 1024*1024 * 1; // 1MB;
	public int diskCacheSize = 1024 * 1024 * 100;
	public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
	public int compressQuality = 100;
	public boolean memCacheEnabled = true;
	public boolean diskCacheEnabled = true;
	public boolean clearOnInit = false;
	public boolean recycleOnEvict = false;

	public CacheConfig(Context context, String cacheDir) {
		diskCacheDir = ImageCache.getDiskCacheDir(context, cacheDir);
		if (diskCacheDir != null) {
			boolean exist = CommonUtils.ensureDirectory(diskCacheDir.getPath());
			// If the directory cannot be created, diskCacheDir is set to null rather than kept
			// pointing at a missing path.
			if (!exist) {
				diskCacheDir = null;
			}
		}
	}
	
	public void setMemCacheSizePercent(Context context, float percent) {
		if (percent < 0.01f || percent > 0.5f) {
			throw new IllegalArgumentException(
					"setMemCacheSizePercent - percent must be "
							+ "between 0.01 and 0.5 (inclusive)");
		}
		// Example: 0.25 of a 64 MB memory class gives 16777216 bytes.
		memCacheSize = Math.round(percent * getMemoryClassMb(context) * 1024 * 1024);
	}
	
	private static int getMemoryClassMb(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
