/*
 * Declares no methods; PhotoSurfaceActivity keeps one, built from SurfaceActivityHolder, as its
 * mode callback.
 */
package com.xiaomi.photo.picker;

public interface PickerModeCallback {
}
