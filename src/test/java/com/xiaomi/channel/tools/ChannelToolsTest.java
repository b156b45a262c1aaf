package com.xiaomi.channel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelToolsTest {
    @Test
    public void imageFilesAreTypedBySignatureAndDecodedSmaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "big.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        assertEquals("png", ImageUtils.getImageType(file.getPath()));
        assertFalse(ImageUtils.isGifFile(file.getPath()));
        assertEquals(40, ImageUtils.decodeSampledBitmap(file.getPath(), 30).getWidth());
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtils2.isNetworkAvailable(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils2.isNetworkAvailable(app));
    }
}
