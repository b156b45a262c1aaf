package com.miui.yellowpage.providers.yellowpage;

import android.content.Context;

import mifx.miui.provider.yellowpage.utils.ThreadPoolHelper;

/**
 * Puts the thumbnails shipped in the assets into the thumbnail dir, where ImageLoader finds them
 * before it asks the network.
 */
class ThumbnailManager {
    final Context mContext;

    ThumbnailManager(Context context) {
        mContext = context;
    }

    void extractThumbnails() {
        ThreadPoolHelper.execute(new AssetExtractTask(this));
    }
}
