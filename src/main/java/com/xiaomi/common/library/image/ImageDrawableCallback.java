/*
 * Reads the drawable currently bound to a request and receives each new load result.
 */
package com.xiaomi.common.library.image;

import android.graphics.drawable.Drawable;

public interface ImageDrawableCallback {
    public Drawable getCacheImageDrawable(ImageReqData requestInfo);

    public void setCacheImageDrawable(LoadResult result);
}
