package com.xiaomi.channel.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSenderTest {
    @Test
    public void sharesGoToTheChannelAppWithAScaledThumbnail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(MiliaoShareChecker.isSupported(app));
        ComponentName receiver = new ComponentName("com.xiaomi.channel", "com.xiaomi.channel.ShareReceiver");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addReceiverIfNotPresent(receiver);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter(MiliaoShareChecker.ACTION_SHARE));
        assertTrue(MiliaoShareChecker.isSupported(app));

        ShareContent content = new ShareContent();
        content.title = "My year in messages";
        content.url = "http://share.example/year";
        content.thumbnail = new BitmapScaler(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        content.thumbnail.maxPixels = 500000;
        ShareSender sender = new ShareSender(app);
        sender.setAppInfo(app.getPackageName(), "Messaging");
        sender.send(new ShareMessage(content, 100201), false);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 250 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent share = sent.get(0);
        assertEquals("com.xiaomi.channel", share.getPackage());
        assertEquals("My year in messages", share.getStringExtra("share_title"));
        assertTrue(share.getStringExtra("share_action").contains("share.example"));
        byte[] thumbnail = share.getByteArrayExtra("share_thumbnail");
        Bitmap scaled = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        assertEquals(1000, scaled.getWidth());
        assertEquals(500, scaled.getHeight());
    }
}
