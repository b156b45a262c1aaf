/*
 * Records the selection checkbox's change in ImageManager and then refreshes the activity's
 * selection state.
 */
package com.xiaomi.photo.picker;

import android.widget.CompoundButton;

import com.xiaomi.photo.image.ImageManager;

class PhotoCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PhotoSurfaceActivity activity;

    PhotoCheckListener(PhotoSurfaceActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ImageManager.setSelectionDirty(isChecked);
        // When nothing is selected yet and the box was checked, the current item is added and the
        // box is set checked again before the refresh.
        if(!ImageManager.hasSelected()) {
            if(isChecked) {
                ImageManager.addSelected(this.activity.mImageAdapter.getItem(this.activity.mCurPosition));
                this.activity.mSelectCheckBox.setChecked(true);
            }
        }

        this.activity.updateSelectionState();
    }
}
