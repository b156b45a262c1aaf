/*
 * Describes one image request: the source object, a type code detected from its class or string
 * prefix, target size, placeholder, sample size, rotation and a processing listener. getKey
 * derives the cache key from these fields. isValid checks that the type code still matches the
 * data.
 */
package com.xiaomi.common.library.image;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageReqData {
	public String customKey = null;
	public Object mData;
	// 0 unknown, 1 url, 2 resource, 3 component, 4 file, 5 custom, 6 package res id, 7 package res name
	public int dataType = 0;
	
	/**
	 * -1 means no target size; getKey adds the size only when both width and height are positive.
	 */
	public int mWidth = -1;
	public int mHeight = -1;
	public Bitmap placeholder = null;
	public int sampleSize = 1; //SampleSize
	public BitmapProcessor listener = null;
	public boolean cacheable = true;
	public int rotation = 0;
	
	public ImageReqData(Object data) {
		mData = data;
		detectType(mData);
		placeholder = null;
		mWidth = -1;
		mHeight = -1;
	}
	
	public ImageReqData(Object data, Bitmap placeholderImg) {
		mData = data;
		detectType(mData);
		placeholder = placeholderImg;
		// A placeholder fixes the target size to its own dimensions, so the cache key then carries
		// them.
		if (placeholder == null) {
			mWidth = -1;
			mHeight = -1;
		} else {
			mWidth = placeholder.getWidth();
			mHeight = placeholder.getHeight();
		}
	}
	
	public void setListener(BitmapProcessor listener) {
		this.listener = listener;
	}

	private void detectType(Object data) {
		if (data instanceof String) {
			String str = (String)data;
			if (str.startsWith("http://") || str.startsWith("https://")) {
				try {
					mData = new URL(str);
					dataType = 1;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else if (str.startsWith("/")) {
				dataType = 4;
			} else {
				dataType = 5;
			}
		} else if (data instanceof Integer) {
			dataType = 2;
		} else if (data instanceof ComponentName) {
			dataType = 3;
		} else if (data instanceof URL) {
			dataType = 1;
		} else if (data instanceof PackageResId) {
			dataType = 6;
		} else if (data instanceof PackageResName) {
			dataType = 7;
		} else {
			dataType = 0;
		}
	}
	
	/**
	 * customKey overrides everything; otherwise mData must be non-null or toString throws.
	 */
	public String getKey() {
		if (customKey != null) {
			return customKey;
		}
		
		// Custom strings get a custom- prefix and never carry a size suffix.
		if (dataType == 5) {
			return new StringBuilder().append("custom-").append(mData.toString()).toString();
		}
		
		if (mWidth > 0 && mHeight > 0) {
			return new StringBuilder().append(mData.toString()).append("-").append(mWidth).append("-").append(mHeight).toString();
		} else {
			return mData.toString();
		}
	}
	
	@Override
	public String toString() {
		String type;
		switch (dataType) {
			case 1:
				type = "url";
				break;
			case 4:
				type = "file";
				break;
			case 2:
				type = "resource";
				break;
			case 3:
				type = "component";
				break;
			case 6:
				type = "packageResId";
				break;
			case 7:
				type = "packageResName";
				break;
			default:
				type = "unknown";
				break;
		}
		
		return new StringBuilder().append("ImageReqData info: ").append(type).append("|")
				.append(rotation).append("|")
				.append((mData == null ? "" : mData.toString())).append("|[")
				.append(mWidth).append(",").append(mHeight).append("]|")
				.append(getKey())
				.toString();
	}

	/**
	 * Each type code requires its matching data class, and a file path must still start with /.
	 */
	public boolean isValid() {
		return (dataType != 0 && mData != null &&
				(dataType != 1 || mData instanceof URL) &&
				(dataType != 4 || (mData instanceof String && mData.toString().startsWith("/"))) && 
				(dataType != 3 || mData instanceof ComponentName) &&
				(dataType != 2 || mData instanceof Integer) &&
				(dataType != 5 || mData instanceof String) && 
				(dataType != 6 || mData instanceof PackageResId) && 
				(dataType != 7 || mData instanceof PackageResName)
			);
	}
}
