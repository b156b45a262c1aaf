/*
 * Ties an image's visibility to a checkable button. Checked shows the image; unchecked sets it
 * GONE, so it also gives up its layout space.
 */
package com.xiaomi.photo.picker;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

final class VisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ImageView mImageView;

    VisibilityListener(ImageView imageView) {
        this.mImageView = imageView;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            this.mImageView.setVisibility(View.VISIBLE);
        } else {
            this.mImageView.setVisibility(View.GONE);
        }
    }
}
