/*
 * Refreshes the PhotoSurfaceActivity's selection state whenever the watched button's checked state
 * changes, ignoring which button changed and its new value.
 */
package com.xiaomi.photo.picker;

import android.widget.CompoundButton;

class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PhotoSurfaceActivity activity;

    ModeCheckListener(PhotoSurfaceActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.updateSelectionState();
    }
}
