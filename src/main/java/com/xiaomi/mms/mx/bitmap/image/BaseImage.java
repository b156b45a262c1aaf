/*
 * Abstract description of a loadable image: a remote key, an optional local key and a target size,
 * plus abstract hooks that subclasses fill in for cache keys, placeholder, decoding and view
 * handling. A shared LRU map, locked on itself, memoizes the conversion of URLs to disk-cache
 * keys.
 */
package com.xiaomi.mms.mx.bitmap.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.mx.cache.IoUtils;

import java.io.Serializable;

public abstract class BaseImage implements Serializable {
	private static final long serialVersionUID = 3517359851055246888L;
	
	/**
	 * Computed once at class load from DisplayConfig, so they hold the thumbnail size as it was at
	 * that moment.
	 */
	public static final int DEFAULT_IMG_WIDTH = com.xiaomi.mms.app.cache.DisplayConfig.getThumbWidth();
	public static final int DEFAULT_IMG_HEIGHT = com.xiaomi.mms.app.cache.DisplayConfig.getThumbHeight();
	
	protected static final LruCache<String, String> sUrl2keyMap = new UrlKeyLruCache(1024*1024);

	public BaseImage(String remoteKey, String localKey, int width, int height) {
		mLocalKey = localKey;
		mRemoteKey = remoteKey;
		mWidth = width;
		mHeight = height;
	}
	
	public BaseImage(String remoteKey, int imageWidth, int imageHeight) {
		this(remoteKey, null, imageWidth, imageHeight);
	}
	
	public void setLocalKey(String localKey) {
		mLocalKey = localKey;
	}
	
	public void setRemoteKey(String remoteKey) {
		mRemoteKey = remoteKey;
	}

	public abstract String getMemCacheKey();
	public abstract String getDiskCacheKey();
	public abstract int getAsyncLoadLevel();
	public abstract Bitmap getLoadingBitmap();
	public abstract Bitmap getBitmap(ImageCache imageCache);
	public abstract void processImageView(ImageView view, Bitmap cachedBitmap);
	
	public String getLocalKey() {
		return mLocalKey;
	}
	
	public String getRemoteKey() {
		return mRemoteKey;
	}
	

	protected static String diskKey(String uri) {
		String value;
		// Locking the map makes the get-then-put pair atomic, so two threads in this method cannot
		// both miss and insert the same URL.
		synchronized (sUrl2keyMap) {
			if (uri == null)
				throw new RuntimeException("Null url passed in");
			value = sUrl2keyMap.get(uri);
			if (value == null) {
				value = IoUtils.urlToKey(uri);
				sUrl2keyMap.put(uri, value);
			}
		}
		return value;
	}
	
	public int getWidth(){
		return mWidth;
	}
	
	public int getHeight(){
		return mHeight;
	}

	protected String mRemoteKey = null;
	protected String mLocalKey = null;
	/**
	 * Field initializers run before the constructor body, and both constructors go through the
	 * four-argument one, so the passed width and height always replace these defaults.
	 */
	protected int mWidth = DEFAULT_IMG_WIDTH;
	protected int mHeight = DEFAULT_IMG_HEIGHT;
	
}
