package com.xiaomi.photo.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.photo.image.ImageManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhotoSurfaceActivityTest {
    @Test
    public void selectsThePhotoOnScreenAndReturnsTheSelection() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ImageManager.clearSelection(RuntimeEnvironment.getApplication());
        ImageManager.setMaxSelection(3);
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        photos.add(PhotoItem.of(1, "/sdcard/DCIM/a.jpg"));
        photos.add(PhotoItem.of(2, "/sdcard/DCIM/b.jpg"));
        Intent intent = new Intent().putParcelableArrayListExtra("extra_key_fileiamges", photos)
                .putExtra("extra_key_cur_fileimage_position", 1);
        PhotoSurfaceActivity activity = Robolectric.buildActivity(PhotoSurfaceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.mSelectCheckBox.isShown());
        activity.mSelectCheckBox.performClick();
        assertEquals(1, ImageManager.selectedCount());
        activity.findViewById(com.miui.mmslite.R.id.sendImage).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_selected_args");
        assertEquals("/sdcard/DCIM/b.jpg", picked.get(0).getFilePath());
    }
}
