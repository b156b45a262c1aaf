/*
 * File image that skips the memory cache and decodes straight from the file path in its key,
 * downsampled toward the stored width and height through BitmapReader.
 */
package com.xiaomi.mms.mx.bitmap.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.xiaomi.mms.mx.bitmap.reader.BitmapReader;
import com.xiaomi.mms.mx.cache.ImageCache;

public class RawFileImage extends FileImage {
	
	private BitmapReader mBitmapReader = new BitmapReader();

	public RawFileImage(String remoteKey, int loadingRes, int widht, int height) {
		// Width and height are swapped into FileImage's height-first order.
		super(remoteKey, loadingRes, height, widht);
	}

	@Override
	public Bitmap getBitmap(ImageCache imageCache) {
		if (mRemoteKey == null) {
			Log.d("RawFileImage", "FileImage uri is null, please prepare the uri is valid");
			return null;
		}

		Bitmap bitmap = mBitmapReader.readFile(this.getDiskCacheKey(), mWidth, mHeight, null);
		return bitmap;
	}
}
