/*
 * Camera autofocus callback that ignores the result; the activity reference it keeps is never read
 * here.
 */
package com.xiaomi.photo.snap;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {

	final QuickSnapActivity activity;

	AutoFocusListener(QuickSnapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) { // do nothing
	}
}
