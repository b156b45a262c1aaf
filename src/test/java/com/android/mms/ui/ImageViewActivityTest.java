package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.service.DownloadFileServiceTest;
import com.miui.mmslite.R;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewData;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewDataAdapter;
import com.xiaomi.mms.mx.bitmap.image.FileImage;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.utils.cache.MxHttpImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import mifx.miui.net.CloudCoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    @Test
    public void swipesSavesSharesAndDetailsCachedImages() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<ImageViewData> images = new ArrayList<ImageViewData>();
        for (String key : new String[]{"image#1", "image#2"}) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ImageCacheRegistry.getNamedCache(app, "common_image_cache").putBytes(key, jpeg.toByteArray());
            images.add(new ImageViewData(new FileImage(key, 0, 40, 60)));
        }
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra(
                ImageViewActivity.EXTRA_KEY_IMAGEVIEW_DATA_ADAPTER, new ImageViewDataAdapter(images, 0));
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        Gallery gallery = (Gallery) activity.findViewById(R.id.full_image_gallery);
        assertEquals(2, gallery.getCount());
        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.mFullImageAdapter.getDefaultSelection());

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operation_bar).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        activity.findViewById(R.id.save_btn).performClick();
        String cached = activity.mDiskLruCache.getFilePath(activity.mImage.getDiskCacheKey());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Messaging/" + new File(cached).getName() + ".jpg").exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.share_iv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));

        activity.findViewById(R.id.image_info_iv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_info).getVisibility());
        assertEquals(activity.getString(R.string.file_width_height) + "60x40",
                ((TextView) activity.findViewById(R.id.image_width_height)).getText().toString());
    }

    @Rule
    public MiCloudServer server = new MiCloudServer();

    @Test
    public void downloadsTheOriginalFromTheRichMediaServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadFileServiceTest.signIn(server);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String fileId = CloudCoder.getDataSha1Digest(jpeg.toByteArray());
        server.richMedia.put(fileId, jpeg.toByteArray());

        MxHttpImage original = new MxHttpImage(0);
        original.setRemoteKey(fileId);
        original.setDownloadMode(1);
        ArrayList<ImageViewData> images = new ArrayList<ImageViewData>();
        images.add(new ImageViewData(original));
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra(
                ImageViewActivity.EXTRA_KEY_IMAGEVIEW_DATA_ADAPTER, new ImageViewDataAdapter(images, 0));
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().visible().get();
        ImageView shown = (ImageView) ((Gallery) activity.findViewById(R.id.full_image_gallery)).getChildAt(0);
        for (int i = 0; i < 500 && (shown.getDrawable() == null || shown.getDrawable().getIntrinsicWidth() != 80); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(50, shown.getDrawable().getIntrinsicHeight());
    }
}
