package com.xiaomi.photo.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.xiaomi.mms.providers.TempFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class QuickSnapActivityTest {
    @Test
    public void theShotIsTurnedUprightIntoTheTempFile() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        QuickSnapActivity activity = Robolectric.buildActivity(QuickSnapActivity.class).setup().get();

        // The camera delivers a 40x30 landscape JPEG; the back sensor is mounted at 90 degrees.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.pictureCallback.onPictureTaken(jpeg.toByteArray(), activity.camera);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        File shot = TempFileProvider.getTempFile(activity);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getPath(), size);
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
    }
}
