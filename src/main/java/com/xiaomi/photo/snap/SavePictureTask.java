package com.xiaomi.photo.snap;

import app.util.IoUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.xiaomi.channel.tools.ImageUtils;
import com.xiaomi.common.library.util.BitmapUtils;
import com.xiaomi.mms.providers.TempFileProvider;
import com.xiaomi.photo.image.CameraHelper;
import com.xiaomi.photo.image.ImageManager;
import mifx.miui.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the JPEG bytes to a temp file and decodes them. It rotates the image for the current
 * camera and re-encodes it to TempFileProvider.TEMP_IMAGE_URI. Afterwards it releases the camera and
 * finishes the activity with RESULT_OK, or with RESULT_CANCELED if saving threw an I/O error.
 */
class SavePictureTask extends AsyncTask<byte[], Void, Void> {

	final QuickSnapActivity activity;

	private boolean saved;

	SavePictureTask(QuickSnapActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(byte[]... params) {
		ContentResolver contentResolver = activity.getContentResolver();
		OutputStream outputStream = null;
		Bitmap bitmap = null;
		try {
			// The bytes go to a file first so BitmapFactory can decode them from disk. The file is
			// deleted only when no exception was thrown.
			File file = CommonUtils.writeFile(ImageManager.getTempDir()
					.getAbsolutePath(), CommonUtils.generateJpgFileName(),
					params[0]);

			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			outputStream = contentResolver
					.openOutputStream(TempFileProvider.TEMP_IMAGE_URI);

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(activity.currentCameraId, info);
			int degrees = CameraHelper.computeDisplayOrientation(activity,
					activity.currentCameraId, activity.camera);

			// Facing 1 is CAMERA_FACING_FRONT, which is rotated by the negative angle.
			if (info.facing == 1) {
				bitmap = ImageUtils.rotateBitmap(bitmap, -degrees);
			} else {
				bitmap = ImageUtils.rotateBitmap(bitmap, degrees);
			}

			// If the bitmap is null, nothing is written to the output stream.
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			}
			saved = true;
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed and the bitmap recycled on every path.
			IoUtils.closeQuietly(outputStream);
			BitmapUtils.recycleBitmap(bitmap);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The result intent carries no data; the picture is at TempFileProvider.TEMP_IMAGE_URI.
		activity.release();
		Intent intent = new Intent();
		activity.setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
		activity.finish();
	}

}
