package com.xiaomi.channel.common.controls.ImageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageNavigatorViewTest {
    @Test
    public void decodesImagesWithinThePixelCap() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File file = new File(activity.getFilesDir(), "large.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Bitmap decoded = BitmapDecoder.decodeBitmap(new InputStreamSource(file.getPath()), 40000);
        assertEquals(200, decoded.getWidth());
        assertEquals(150, decoded.getHeight());
        assertNull(BitmapDecoder.decodeBitmap(new InputStreamSource(file.getPath() + ".missing"), 40000));
    }

    @Test
    public void touchDownListenerTakesTheTouchAndADoubleTapTogglesZoom() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageNavigatorView gallery = new ImageNavigatorView(activity, null);
        activity.setContentView(gallery);
        final boolean[] barsShown = {true};
        gallery.setOnTouchDownListener(new OnTouchDownListener() {
            @Override
            public boolean onTouchDown() {
                boolean hide = barsShown[0];
                barsShown[0] = false;
                return hide;
            }
        });
        assertTrue(gallery.onTouchEvent(event(0, MotionEvent.ACTION_DOWN)));
        assertFalse(barsShown[0]);

        ViewerImageView page = new ViewerImageView(activity);
        page.layout(0, 0, 480, 800);
        page.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        doubleTap(page);
        assertTrue(page.isZoomed());
        doubleTap(page);
        assertFalse(page.isZoomed());
    }

    private static void doubleTap(ViewerImageView page) {
        page.handleTouch(event(1000, MotionEvent.ACTION_DOWN));
        page.handleTouch(event(1050, MotionEvent.ACTION_UP));
        page.handleTouch(event(1150, MotionEvent.ACTION_DOWN));
        page.handleTouch(event(1200, MotionEvent.ACTION_UP));
    }

    private static MotionEvent event(long time, int action) {
        return MotionEvent.obtain(1000, time, action, 240, 400, 0);
    }
}
