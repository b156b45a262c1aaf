package com.miui.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.miui.storage.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {
    @Test
    public void copiesIntoTheAppsLibDirectoryAndFailsOnAMissingAsset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] data = {1, 2, 3};
        File out = new File(StoragePaths.getDataPath(), "sub/libsample.so");
        AssetCopier.copyStreamToFile(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));

        assertFalse(AssetCopier.copyJniLib(context, "libabsent.so", true));
        assertFalse(new File(StoragePaths.getDataPath(), "libabsent.so").exists());
    }
}
