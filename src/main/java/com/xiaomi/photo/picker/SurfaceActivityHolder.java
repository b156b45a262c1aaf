/*
 * Holds a PhotoSurfaceActivity as a PickerModeCallback and adds no methods of its own.
 */
package com.xiaomi.photo.picker;

class SurfaceActivityHolder implements PickerModeCallback {
    final PhotoSurfaceActivity activity;

    SurfaceActivityHolder(PhotoSurfaceActivity activity) {
        this.activity = activity;
    }
}
