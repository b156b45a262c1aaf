/*
 * Pairs a finished ImageReqData with the Drawable loaded for it, so both are delivered together.
 */
package com.xiaomi.common.library.image;

import android.graphics.drawable.Drawable;

public class LoadResult {
	public ImageReqData request;
	public Drawable mDrawable;
	
	public LoadResult(ImageReqData reqData, Drawable drawable) {
		request = reqData;
		mDrawable = drawable;
	}

}
