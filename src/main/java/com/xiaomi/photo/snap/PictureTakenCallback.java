/*
 * Receives the JPEG bytes from takePicture and passes them to a SavePictureTask on pool one; a
 * null buffer is ignored.
 */
package com.xiaomi.photo.snap;

import android.hardware.Camera;

import com.xiaomi.channel.tools.AsyncTaskUtils;

class PictureTakenCallback implements Camera.PictureCallback {

	final QuickSnapActivity activity;

	PictureTakenCallback(QuickSnapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (data != null) {
			AsyncTaskUtils.executeOnPoolOne(new SavePictureTask(activity), new byte[][] { data });
		}
	}
}
