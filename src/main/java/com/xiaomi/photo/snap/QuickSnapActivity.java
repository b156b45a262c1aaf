/*
 * Full-screen camera screen for taking one picture. onResume opens a camera and gives it to the
 * CameraSnapPreview, and onPause releases it. The send button takes a picture, the switch button
 * moves to the next camera id, the flash button cycles flash modes, and a touch on the preview
 * focuses there. The JPEG goes through PictureTakenCallback to SavePictureTask, which reads camera
 * and currentCameraId from this activity, releases the camera and finishes the activity.
 */
package com.xiaomi.photo.snap;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.utils.GuidePopupHelper;
import com.xiaomi.photo.image.CameraHelper;

import java.util.ArrayList;
import java.util.List;

public class QuickSnapActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = "QuickSnapActivity";

	/**
	 * Indexed by flashModeIndex: 0 auto, 1 off, 2 on.
	 */
	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON };

	private CameraSnapPreview snapPreview;
	private Button mSendButton;
	private Button slashButton;
	private Button switchButton;
	private int cameraCount;

	private int backCameraId;

	Camera camera;
	/**
	 * Starts at 1, so flash is off until the button is pressed.
	 */
	private int flashModeIndex = 1;

	int currentCameraId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.snap_activity);
		bindViews();
		findCameras();
		GuidePopupHelper.markGuideShown(this, "guide_fast_snap");
	}

	private void bindViews() {
		slashButton = (Button) findViewById(R.id.btnSlash);
		slashButton.setOnClickListener(this);

		switchButton = (Button) findViewById(R.id.btnSwitch);
		switchButton.setOnClickListener(this);

		mSendButton = (Button) findViewById(R.id.sendBtn);
		mSendButton.setOnClickListener(this);

		snapPreview = (CameraSnapPreview) findViewById(R.id.surfaceView);
		snapPreview.setOnTouchListener(this);
	}

	/**
	 * backCameraId ends as the last back-facing id, and stays 0 if no camera faces back.
	 */
	private void findCameras() {
		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			takePicture();
			break;
		case R.id.btnSwitch:
			if (camera != null) {
				switchCamera();
			}
			break;
		case R.id.btnSlash:
			// Cycles 1, 2, 0, 1 and so on, which is off, on, auto, off.
			flashModeIndex++;
			if (flashModeIndex > 2) {
				flashModeIndex = 0;
			}
			updateFlashMode();
			break;
		}
	}

	private void takePicture() {
		try {
			// Any RuntimeException from takePicture is only logged, so a failed capture leaves the
			// screen open.
			if (camera != null)
				camera.takePicture(shutterCallback, null, pictureCallback);
		} catch (RuntimeException e) {
			Log.d(TAG, "safe take pic error" + e.toString());
		}
	}

	Camera.ShutterCallback shutterCallback = new ShutterListener(this);

	Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);

	private void updateFlashMode() {
		String flashMode = FLASH_MODES[flashModeIndex];

		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> supportedFlashModes = parameters.getSupportedFlashModes();
			// A mode the camera does not list is not applied, but the button image below still
			// changes.
			if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
				parameters.setFlashMode(flashMode);
				camera.setParameters(parameters);
			}
			if (CameraHelper.hasAutoFocus(this))
				try {
					camera.autoFocus(new AutoFocusListener(this));
				} catch (RuntimeException e) {
					Log.e(TAG, " auto focus error");
				}

		}
		if (flashModeIndex == 2) {
			slashButton.setBackgroundResource(R.drawable.forch_slash_p);
		} else if (flashModeIndex == 1) {
			slashButton.setBackgroundResource(R.drawable.forch_slash_n);
		} else {
			slashButton.setBackgroundResource(R.drawable.forch_slash_n_2);
		}
	}

	private void switchCamera() {
		release();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// The next id wraps around: with two cameras, id 1 goes to 0.
		camera = Camera.open((currentCameraId + 1) % cameraCount);
		// Must match the opened camera, because SavePictureTask uses it to rotate the saved
		// picture.
		currentCameraId = (currentCameraId + 1) % cameraCount;
		snapPreview.switchCamera(camera, currentCameraId);
		try {
			camera.startPreview();
		} catch (RuntimeException e) {
			// The preview released the camera when it could not show it.
			release();
		}
	}

	/**
	 * Detaches the camera from the preview before releasing it, so the preview's later surface
	 * callbacks see null.
	 */
	final void release() {
		if (camera != null) {
			snapPreview.setCamera(null, -1);
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = CameraHelper.openCamera();
		// Orientation is set for backCameraId, and currentCameraId is reset to match it.
		snapPreview.setCamera(camera, backCameraId);
		currentCameraId = backCameraId;
		// Reapplies the stored flash mode to the newly opened camera, because flashModeIndex keeps
		// its value across pause and resume.
		updateFlashMode();
	}

	@Override
	protected void onPause() {
		release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a touch-down focuses; returning false leaves the event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			float touchMajor = event.getTouchMajor();
			float touchMinor = event.getTouchMinor();
			// Rectangle centred on the touch point, touchMajor wide and touchMinor high.
			Rect touchRect = new Rect((int) (x - touchMajor / 2),
					(int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
					(int) (y + touchMinor / 2));
			focusOnRect(touchRect);

		}
		return false;
	}

	private void focusOnRect(Rect rect) {

		if (camera != null) {
			try {
				Rect targetFocusRect = new Rect();
				Camera.Parameters params = camera.getParameters();
				// Maps screen pixels to the camera's -1000..1000 area space with integer
				// arithmetic. For example, with a screen width of 1080, x = 540 gives
				// 540*2000/1080 - 1000 = 0, the centre.
				targetFocusRect.set(
						rect.left * 2000 / DisplayConfig.screenWidth - 1000,
						rect.top * 2000 / DisplayConfig.screenHeight - 1000,
						rect.right * 2000 / DisplayConfig.screenWidth - 1000,
						rect.bottom * 2000 / DisplayConfig.screenHeight - 1000);
				ArrayList<Camera.Area> focusList = new ArrayList<Camera.Area>();
				Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
				focusList.add(focusArea);

				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				params.setFocusAreas(focusList);

				camera.setParameters(params);
				if (CameraHelper.hasAutoFocus(this)) {
					try {
						camera.autoFocus(null);
					} catch (RuntimeException e) {
						Log.e(TAG, "auto focus null error" + e.toString());
					}
				}
			} catch (RuntimeException e) {
				// Any RuntimeException while setting the focus parameters ends the attempt
				// silently.
				return;
			}
		}
	}
}
