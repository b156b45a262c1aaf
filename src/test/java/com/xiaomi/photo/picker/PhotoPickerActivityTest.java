package com.xiaomi.photo.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.photo.image.ImageManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {
    private static CheckBox box(View root, int cell) {
        return (CheckBox) root.findViewById(cell).findViewById(R.id.select_checkbox);
    }

    /** Starts the picker the way a caller does, over a media store of three photos in two albums. */
    private static PhotoPickerActivity startPicker(String action, int limit) {
        ImageManager.clearSelection(RuntimeEnvironment.getApplication());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.PHOTOS.add(new Object[] {4, "/sdcard/DCIM/d.jpg", "1", "Camera"});
        MediaProvider.PHOTOS.add(new Object[] {3, "/sdcard/DCIM/c.jpg", "1", "Camera"});
        MediaProvider.PHOTOS.add(new Object[] {2, "/sdcard/Pictures/b.jpg", "2", "Pictures"});
        Intent intent = new Intent(action).putExtra("photo_selected_args", limit);
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T startFor(PhotoPickerActivity picker, Class<T> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The photos in the activity's result, as the caller's process gets them: through a Parcel. */
    private static ArrayList<PhotoItem> picked(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        result.setExtrasClassLoader(PhotoItem.class.getClassLoader());
        return result.getParcelableArrayListExtra("photo_selected_args");
    }

    @Test
    public void selectsUpToTheLimitAndReturnsTheChosenPhotos() {
        PhotoPickerActivity activity = startPicker("com.xiaomi.photo.image.photo_picker", 2);

        // The camera tab shows the newest two photos beside the live camera tile.
        View root = activity.getWindow().getDecorView();
        box(root, R.id.photo_item_list_stub_s).performClick();
        box(root, R.id.photo_item_list_stub_t).performClick();
        CheckBox third = box(root, R.id.photo_item_list_stub_f);
        third.performClick();
        assertEquals(false, third.isChecked());
        assertEquals("You can select up to 2 photos", ShadowToast.getTextOfLatestToast());

        activity.findViewById(android.R.id.button2).performClick();
        ArrayList<PhotoItem> photos = picked(activity);
        assertEquals(2, photos.size());
        assertEquals("/sdcard/DCIM/d.jpg", photos.get(0).getFilePath());
    }

    @Test
    public void opensOneAlbumAndReturnsThePhotoPickedThere() {
        PhotoPickerActivity picker = startPicker("com.xiaomi.photo.image.photo_slideImage_picker", 3);
        ViewGroup tabs = (ViewGroup) picker.findViewById(R.id.xm_tab_widget);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View album = picker.findViewById(R.id.album_item_list_stub_r);
        assertEquals("Pictures | 1", ((TextView) album.findViewById(R.id.album_cover_titleId)).getText().toString());
        album.performClick();

        // The album screen lists only the photos of its bucket.
        PhotoDetaillActivity detail = startFor(picker, PhotoDetaillActivity.class, 1003);
        View grid = detail.getWindow().getDecorView();
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.photo_item_list_stub_s).getVisibility());
        box(grid, R.id.photo_item_list_stub_f).performClick();
        detail.findViewById(android.R.id.button2).performClick();
        ArrayList<PhotoItem> photos = picked(detail);
        assertEquals("/sdcard/Pictures/b.jpg", photos.get(0).getFilePath());

        shadowOf(picker).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(photos, picked(picker));
    }

    @Test
    public void previewListsTheSelectionAndSendsWhatStaysSelected() {
        PhotoPickerActivity picker = startPicker("com.xiaomi.photo.image.photo_picker", 3);
        View root = picker.getWindow().getDecorView();
        box(root, R.id.photo_item_list_stub_s).performClick();
        box(root, R.id.photo_item_list_stub_t).performClick();
        picker.findViewById(R.id.previewId).performClick();

        PhotoPreviewActivity preview = startFor(picker, PhotoPreviewActivity.class, 1007);
        assertEquals("2 selected", preview.getMiuiActionBar().getTitle().toString());
        box(preview.getWindow().getDecorView(), R.id.photo_item_list_stub_f).performClick();
        assertEquals("1 selected", preview.getMiuiActionBar().getTitle().toString());
        preview.findViewById(android.R.id.button2).performClick();
        ArrayList<PhotoItem> photos = picked(preview);
        assertEquals(1, photos.size());
        assertEquals("/sdcard/DCIM/c.jpg", photos.get(0).getFilePath());
    }
}
