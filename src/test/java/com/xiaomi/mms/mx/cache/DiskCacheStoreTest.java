package com.xiaomi.mms.mx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheStoreTest {
    @Test
    public void decodesAtTheAskedSizeKeepsEntriesAcrossRunsAndDropsTheLeastRecentlyUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "thumbs");
        DiskCacheStore store = DiskCacheStore.open(app, dir, 3000);
        store.put("photo", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(20, store.getDecodedBitmap("photo", 20, 15, null).getWidth());

        store.put("a", new byte[1000]);
        store.put("b", new byte[1000]);
        store.getEntry("photo").close();
        store.getEntry("a").close();
        store.put("c", new byte[1000]);
        new TrimCacheCallable(store).call();

        DiskCacheStore reopened = DiskCacheStore.open(app, dir, 3000);
        assertNull(reopened.getFilePath("b"));
        assertEquals(1000, new File(reopened.getFilePath("a")).length());
        assertEquals(1000, new File(reopened.getFilePath("c")).length());
    }
}
