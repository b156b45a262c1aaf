/*
 * Back-arrow handler that always finishes the picker activity; when the pager is on tab 1 it first
 * switches back to page 0.
 */
package com.xiaomi.photo.picker;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final PhotoPickerActivity activity;

    BackButtonListener(PhotoPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.mPickerPager.getCurrentTab() == 1) {
            activity.mPickerPager.selectPage(0);
        }
        activity.finish();
    }
}
