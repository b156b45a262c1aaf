package com.xiaomi.channel.common.controls.ImageViewer;

import com.xiaomi.mms.mx.bitmap.image.BaseImage;

import java.io.Serializable;

/**
 * One image of the viewer.
 */
public class ImageViewData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BaseImage mImage;

    public ImageViewData(BaseImage image) {
        mImage = image;
    }

    public BaseImage getImage() {
        return mImage;
    }
}
