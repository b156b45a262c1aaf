package com.xiaomi.channel.common.controls.ImageViewer;

public interface OnTouchDownListener {
    /**
     * Told when a finger goes down on the viewer; true takes the whole touch from it.
     */
    boolean onTouchDown();
}
