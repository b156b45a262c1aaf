package com.xiaomi.common.library.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachedImageWorkerTest {
    @Test
    public void decodesAFileCachesItAndSetsItOnAnImageView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        final ImageView view = new ImageView(app);
        ImageDrawableCallback callback = new ImageDrawableCallback() {
            @Override
            public Drawable getCacheImageDrawable(ImageReqData requestInfo) {
                return view.getDrawable();
            }

            @Override
            public void setCacheImageDrawable(LoadResult result) {
                view.setImageDrawable(result.mDrawable);
            }
        };
        CachedImageWorker worker = CachedImageWorker.getInstance(app);
        ImageReqData request = new ImageReqData(file.getPath());
        worker.loadImage(request, callback);
        assertTrue(view.getDrawable() instanceof AsyncDrawable);
        for (int i = 0; i < 250 && view.getDrawable() instanceof AsyncDrawable; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertNotNull(ImageCache.getInstance(app).getBitmapFromDiskCache(request.getKey()));
        assertEquals(30, worker.getImage(request).getHeight());
    }
}
