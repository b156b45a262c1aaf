package com.android.mms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miui.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class EmojiDownloadReceiverTest {
    @Rule
    public final FestivalServer server = new FestivalServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNetworkChangeDownloadsAndUnpacksTheEmojiOnce() throws Exception {
        byte[] face = {1, 2, 3, 4};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("e001.png"));
            out.write(face);
        }
        server.files.put("downloads.example/res/c4bbcd3/messageupload/resource/emoji.zip", zip.toByteArray());

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !MmsPreferenceManager.getEmojiDownloadFlag(app); i++) {
            Thread.sleep(100);
        }
        assertTrue(MmsPreferenceManager.getEmojiDownloadFlag(app));
        assertArrayEquals(face, Files.readAllBytes(new File(StoragePaths.getEmojiPath(), "e001.png").toPath()));
        assertFalse(new File(EmojiDownloadReceiver.sDownloadEmojiPath).exists());

        server.requested.clear();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertTrue(server.requested.isEmpty());
    }
}
