/*
 * Keeps the activity's selection checkbox in step with the photo being shown. When the AdapterView
 * selects a position, the listener records it as the activity's current position and logs the
 * item's path. It then sets the checkbox to whether ImageManager counts that item as selected.
 */
package com.xiaomi.photo.picker;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.photo.image.ImageManager;

class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    final PhotoSurfaceActivity activity;

    ItemSelectListener(PhotoSurfaceActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the position first, because other listeners read mCurPosition to find the shown
     * item.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.mCurPosition = position;
        PhotoItem item = this.activity.mImageAdapter.getItem(position);
        Log.d("PhotoSurfaceActivity", " position : " + this.activity.mCurPosition + " path :" + item.getFilePath());
        boolean selected = ImageManager.isSelected(item);
        this.activity.mSelectCheckBox.setChecked(selected);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
