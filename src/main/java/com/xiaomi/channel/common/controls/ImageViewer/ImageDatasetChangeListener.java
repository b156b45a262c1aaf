package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * Told when the images of an ImageViewDataAdapter change.
 */
public interface ImageDatasetChangeListener {
    void onImageDatasetChanged();
}
