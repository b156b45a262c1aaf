package com.xiaomi.photo.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.miui.mmslite.R;
import com.xiaomi.photo.image.ImageManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {
    private static CheckBox box(View root, int cell) {
        return (CheckBox) root.findViewById(cell).findViewById(R.id.select_checkbox);
    }

    @Test
    public void selectsUpToTheLimitAndReturnsTheChosenPhotos() {
        ImageManager.clearSelection(RuntimeEnvironment.getApplication());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.PHOTOS.add(new Object[] {4, "/sdcard/DCIM/d.jpg", "1", "Camera"});
        MediaProvider.PHOTOS.add(new Object[] {3, "/sdcard/DCIM/c.jpg", "1", "Camera"});
        MediaProvider.PHOTOS.add(new Object[] {2, "/sdcard/Pictures/b.jpg", "2", "Pictures"});
        Intent intent = new Intent("com.xiaomi.photo.image.photo_picker").putExtra("photo_selected_args", 2);
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The camera tab shows the newest two photos beside the live camera tile.
        View root = activity.getWindow().getDecorView();
        box(root, R.id.photo_item_list_stub_s).performClick();
        box(root, R.id.photo_item_list_stub_t).performClick();
        CheckBox third = box(root, R.id.photo_item_list_stub_f);
        third.performClick();
        assertEquals(false, third.isChecked());
        assertEquals("You can select up to 2 photos", ShadowToast.getTextOfLatestToast());

        activity.findViewById(android.R.id.button2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_selected_args");
        assertEquals(2, picked.size());
        assertEquals("/sdcard/DCIM/d.jpg", picked.get(0).getFilePath());
    }
}
