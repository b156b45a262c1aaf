/*
 * Chooses the camera picture size: 1920x1080 if the device supports it, otherwise the first entry
 * of the pref_camera_picturesize_entryvalues array that matches a supported size. If neither
 * matches, the picture size is left as it was. The caller still has to pass the parameters to
 * Camera.setParameters.
 */
package com.xiaomi.photo.snap;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.miui.mmslite.R;
import com.xiaomi.common.library.CommonConfig;

import java.util.List;

public class PictureSizes {

	public static void applyPictureSize(Context context,
			Camera.Parameters parameters) {

		List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
		// Without a supported-size list, nothing is changed.
		if (supportedSizes == null) {
			return;
		}
		if (CommonConfig.verbose) {
			for (Camera.Size size : supportedSizes) {
				Log.d("CameraSettings", " support Size width : " + size.width
						+ " height : height");
			}
		}
		if (trySetFullHdPictureSize(supportedSizes, parameters)) {
			return;
		}
		String[] defaultPictureSizes = context.getResources().getStringArray(
				R.array.pref_camera_picturesize_entryvalues);
		for (String defaultSize : defaultPictureSizes) {
			if (applyPictureSizeEntry(defaultSize, supportedSizes, parameters)) {
				return;
			}
		}
		Log.e("CameraSettings", "No supported picture size found");
	}

	private static boolean applyPictureSizeEntry(String entry,
			List<Camera.Size> supportedSizes, Camera.Parameters parameters) {
		// Entries are read as WIDTHxHEIGHT, so "1280x720" gives 1280 and 720. Entries without 'x'
		// are skipped, and a non-numeric part makes parseInt throw NumberFormatException.
		int separator = entry.indexOf('x');
		if (separator != -1) {
			int width = Integer.parseInt(entry.substring(0, separator));
			int height = Integer.parseInt(entry.substring(separator + 1));
			for (Camera.Size size : supportedSizes) {
				if ((size.width == width) && (size.height == height)) {
					parameters.setPictureSize(width, height);
					Log.d("CameraSettings",
							"Camera picture size is width :" + width
									+ " height : " + height);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean trySetFullHdPictureSize(
			List<Camera.Size> supportedSizes, Camera.Parameters parameters) {

		for (Camera.Size size : supportedSizes) {
			if (size.height == 1080 && size.width == 1920) {
				parameters.setPictureSize(1920, 1080);
				return true;
			}
		}
		return false;
	}
}
