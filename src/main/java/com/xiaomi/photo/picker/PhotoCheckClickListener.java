/*
 * Keeps ImageManager's shared selection in line with a photo checkbox after a click, then passes
 * the photo's file path to the optional callback. Unchecking removes the photo. Checking adds it
 * only while ImageManager allows more selections.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.xiaomi.photo.image.ImageManager;

final class PhotoCheckClickListener implements View.OnClickListener {

    final CheckBox mCheckBox;
    final PhotoItem mItem;
    final Activity activity;
    final SelectionListener mCallback;

    PhotoCheckClickListener(CheckBox cb, PhotoItem item, Activity act,
                              SelectionListener callback) {
        mCheckBox = cb;
        mItem = item;
        activity = act;
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!mCheckBox.isChecked()) {
            ImageManager.removeSelected(mItem);
        } else {
            // At the selection limit the box is unchecked again so it matches the unchanged
            // selection; the callback below still runs in that case.
            if (!(ImageManager.canSelectMore(activity))) {
                mCheckBox.setChecked(false);
            } else {
                ImageManager.addSelected(mItem);
            }
        }
        if (mCallback != null) {
            mCallback.onSelected(mItem.getFilePath());
        }
    }
}
