package com.miui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.mms.MmsApp;
import com.miui.storage.StoragePaths;
import com.xiaomi.common.library.ThreadPool;
import com.xiaomi.common.library.util.CommonUtils;
import com.xiaomi.mms.app.cache.DisplayConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsLiteApplicationTest {
    @Test
    public void bootsFromTheManifestAndRunsItsInit() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MmsLiteApplication);
        assertSame(app, MmsLiteApplication.getInstance());
        assertSame(app, MmsApp.getApplication());
        assertSame(app, CommonUtils.getApplicationContext());
        assertNotNull(ThreadPool.getExecutor(2));
        assertSame(app, DisplayConfig.getApplication());
        assertTrue(DisplayConfig.thumbWidth > 0);
        assertEquals(new File(StoragePaths.getDataPath()), app.getDir("lib", 0));
    }
}
