/*
 * Image loaded from a local path held in the remote key. getBitmap first checks the memory cache
 * under that key. On a miss it decodes the file through BitmapDecoder with a configurable decode
 * value and stores the result back, unless setIsUsingCache turned caching off.
 */
package com.xiaomi.mms.mx.bitmap.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.xiaomi.channel.common.controls.ImageViewer.InputStreamSource;
import com.xiaomi.mms.mx.cache.ImageCache;

public class FileImage extends BaseImage {
	
	private int mLoadingRes = 0;
	private int mConfigPixl = 40000;
	private boolean mIsUsingCache = true;

	public FileImage(String remoteKey, int loadingRes, int height, int widht) {
		super(remoteKey, widht, height);
		mLoadingRes = loadingRes;
	}

	@Override
	public String getMemCacheKey() {
		return mRemoteKey;
	}

	@Override
	public String getDiskCacheKey() {
		return mRemoteKey;
	}

	@Override
	public Bitmap getLoadingBitmap() {
		// A zero resource id means no placeholder; otherwise the resource is decoded again on each
		// call.
		if (mLoadingRes == 0) {
			return null;
		}
		return BitmapFactory.decodeResource(com.xiaomi.mms.app.cache.DisplayConfig.getApplication().getResources(), mLoadingRes);
	}

	@Override
	public Bitmap getBitmap(ImageCache imageCache) {
		if (mRemoteKey == null) {
			Log.d("UriImage", "FileImage uri is null, please prepare the uri is valid");
			return null;
		}
		
		Bitmap bitmap = null;
		// With caching off, the memory cache is neither read nor written, so every call decodes
		// the file again.
		if (mIsUsingCache) {
			bitmap = imageCache.getFromMemory(this.getMemCacheKey());
		}
		if (bitmap == null) {
			InputStreamSource aFileStream = new InputStreamSource(mRemoteKey);
			bitmap = com.xiaomi.channel.common.controls.ImageViewer.BitmapDecoder.decodeBitmap(aFileStream, mConfigPixl);
			// A failed decode returns null and leaves the cache untouched, so the next call tries
			// the decode again.
			if (bitmap != null && mIsUsingCache) {
				imageCache.putToMemory(this.getMemCacheKey(), bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void processImageView(ImageView destImageView, Bitmap cachedBitmap) {
	}

	@Override
	public int getAsyncLoadLevel() {
		return 1;
	}

	public void setDecodeConfig(int pixl) {
		mConfigPixl = pixl;
	}

	public void setIsUsingCache(boolean isUsingCache) {
		mIsUsingCache = isUsingCache;
	}
}
