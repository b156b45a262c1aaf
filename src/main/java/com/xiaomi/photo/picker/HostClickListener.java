/*
 * Click listener that, on each click, starts a capture by passing the stored activity to
 * CameraPhotoFragment's static startCapture.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.view.View;

class HostClickListener implements View.OnClickListener {

    final CameraPhotoFragment mHost;
    final Activity activity;

    HostClickListener(CameraPhotoFragment host, Activity activity) {
        mHost = host;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CameraPhotoFragment.startCapture(activity);
    }
}
