/*
 * Shutter callback given to takePicture; it does nothing when the shutter fires.
 */
package com.xiaomi.photo.snap;

import android.hardware.Camera;

class ShutterListener implements Camera.ShutterCallback {

	final QuickSnapActivity activity;

	ShutterListener(QuickSnapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() { // do nothing
	}
}
