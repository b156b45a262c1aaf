/*
 * SurfaceView that shows a live camera preview. setCamera configures the camera and picks a
 * preview size, surfaceChanged applies that size and starts the preview, and surfaceDestroyed
 * stops it; apart from failure paths, releasing the camera is left to the caller. switchCamera
 * repeats the setup for a newly opened camera on the existing surface. The camera and previewSize
 * fields carry state between these calls, so setCamera must have run with a camera before a
 * surface change applies previewSize.
 */
package com.xiaomi.photo.snap;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.photo.image.CameraHelper;

import java.io.IOException;
import java.util.List;

public class CameraSnapPreview extends SurfaceView implements
		SurfaceHolder.Callback {

	private static int largeWidth = 1920;
	private static int largeHeight = 1080;

	private static int smallWidth = 640;
	private static int smallHeight = 480;

	private SurfaceHolder holder;

	private Camera camera;

	private Context mContext;
	Camera.Size previewSize;
	List<Camera.Size> previewSizes;

	public CameraSnapPreview(Context context) {
		super(context);
		init(context);
	}

	public CameraSnapPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraSnapPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// With no camera set, nothing is attached; on an I/O failure the camera is released
			// and cleared so later callbacks skip it.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			LogHelper.error("CameraSnapPreview",
					"Camera snap preview error " + exception.toString());
			camera.release();
			camera = null;
		}
	}

	/**
	 * A null camera only clears the field; cameraId is used only for the display orientation.
	 */
	public void setCamera(Camera camera, int cameraId) {
		this.camera = camera;
		if (this.camera != null) {
			CameraHelper.applyDisplayOrientation(mContext, cameraId,
					this.camera);
			requestLayout();
			Camera.Parameters parameters = this.camera.getParameters();
			previewSizes = parameters.getSupportedPreviewSizes();
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setJpegQuality(100);

			// Matched against the screen size, not the view size; the size is stored here and only
			// applied in surfaceChanged or switchCamera.
			previewSize = findBestPreviewSize(previewSizes,
					DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			getHolder().setFixedSize(previewSize.width, previewSize.height);

			PictureSizes.applyPictureSize(mContext, parameters);

			if (parameters.isAutoWhiteBalanceLockSupported()) {
			}
			if (parameters.isAutoExposureLockSupported()) {
			}

			// All the changes above take effect through this single setParameters call.
			this.camera.setParameters(parameters);
		}
	}

	/**
	 * Two passes: among sizes whose aspect ratio is within 0.1 of the target, pick the height
	 * closest to the target height; if none qualifies, pick the closest height over all sizes, and
	 * strict less-than keeps the earliest of equal candidates. Example: target 1920x1080 (ratio
	 * 1.78) with 640x480, 1280x720 and 1920x1080 skips 640x480 (1.33), then 1920x1080 wins with
	 * difference 0. Returns null for a null list.
	 */
	private Camera.Size findBestPreviewSize(List<Camera.Size> sizes,
			int suFaceViewWidth, int surfaceViewHeight) {
		double surfaceViewRatio = (double) suFaceViewWidth / surfaceViewHeight;
		Camera.Size optimalSize = null;

		if (sizes == null)
			return null;

		double minDiff = Double.MAX_VALUE;

		Camera.Size tempSize;
		// find size for the ratio of the surface
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - surfaceViewRatio) > 0.1)
				continue;
			if (Math.abs(size.height - surfaceViewHeight) < minDiff) {
				tempSize = size;
				minDiff = Math.abs(size.height - surfaceViewHeight);
				optimalSize = tempSize;
			}
		}

		// find size for minimum of the distance
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - surfaceViewHeight) < minDiff) {
					tempSize = size;
					minDiff = Math.abs(size.height - surfaceViewHeight);
					optimalSize = tempSize;
				}
			}
		}
		return optimalSize;

	}

	/**
	 * The surface already exists, so surfaceCreated will not run again and the display is attached
	 * here; on failure the camera is released and cleared before any parameters are touched.
	 */
	public void switchCamera(Camera camera, int cameraId) {
		setCamera(camera, cameraId);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			LogHelper.error("CameraSnapPreview",
					"swith Camera snap preview error " + exception.toString());
			this.camera.release();
			this.camera = null;
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		requestLayout();
		this.camera.setParameters(parameters);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			requestLayout();
			camera.setParameters(parameters);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Only stops the preview; the camera stays open until the activity releases it.
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
