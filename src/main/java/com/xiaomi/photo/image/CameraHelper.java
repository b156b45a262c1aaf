/*
 * Static helpers for the legacy Camera API: opening the default camera, checking for autofocus,
 * and rotating the preview to match the screen. computeDisplayOrientation does the math, and
 * applyDisplayOrientation applies the result and returns the degrees even when the camera rejects
 * them.
 */
package com.xiaomi.photo.image;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.WindowManager;

public final class CameraHelper {
    /**
     * Returns null when opening throws, so callers must check before use.
     */
    public static Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            Log.d("CameraHelper", "Camera is not available (in use or does not exist)");
        }
        return camera;
    }

    public static boolean hasAutoFocus(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.autofocus");
    }

    public static void setOrientation(Context context, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // A configuration orientation of 2 is landscape; every other value maps to portrait.
        if (context.getResources().getConfiguration().orientation != 2) {
            parameters.set("orientation", "portrait");
        } else {
            parameters.set("orientation", "landscape");
        }
        camera.setParameters(parameters);
    }

    public static int applyDisplayOrientation(Context context, int cameraId, Camera camera) {
        int degrees = computeDisplayOrientation(context, cameraId, camera);
        try {
            camera.setDisplayOrientation(degrees);
        } catch (RuntimeException e) {
            Log.e("CameraHelper", e.toString());
        }
        return degrees;
    }

    public static int computeDisplayOrientation(Context context, int cameraId, Camera camera) {
        int degrees = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        // Screen rotation codes 0 to 3 map to 0, 90, 180 and 270 degrees; any other value leaves
        // 0.
        switch (((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation()) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        // Front-facing cameras are mirrored, so their rotation is compensated in the opposite direction.
        if (cameraInfo.facing == 1) {
            // A front sensor at 270 with the screen at rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (degrees + cameraInfo.orientation) % 360) % 360;
        }
        // A back sensor at 90 gives (90 - 90 + 360) % 360 = 0 with the screen at 90, and 90 with
        // the screen at 0.
        return ((cameraInfo.orientation - degrees) + 360) % 360;
    }
}
