/*
 * Calls the PhotoSurfaceActivity's switchMode on every item click; the clicked position, view and
 * id are ignored, so every item has the same effect.
 */
package com.xiaomi.photo.picker;

import android.view.View;
import android.widget.AdapterView;

class ModeSwitchClickListener implements AdapterView.OnItemClickListener {
    final PhotoSurfaceActivity activity;

    ModeSwitchClickListener(PhotoSurfaceActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.switchMode();
    }
}
