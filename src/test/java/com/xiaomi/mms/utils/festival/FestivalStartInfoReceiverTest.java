package com.xiaomi.mms.utils.festival;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.mms.util.MmsPreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class FestivalStartInfoReceiverTest {
    @Rule
    public final FestivalServer server = new FestivalServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheFestival() {
        FestivalStartUtils.clearCache();
    }

    private void registerAndWait() throws InterruptedException {
        FestivalStartInfoReceiver.register(app);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && FestivalStartInfoReceiver.instance != null; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void theServersFestivalWindowReplacesTheBuiltInOnesAtMostDaily() throws Exception {
        FestivalStartUtils.clearCache();
        // The built-in windows are the Spring Festivals of 2015 to 2020.
        assertNull(FestivalStartUtils.getCurrentFestival());

        long now = System.currentTimeMillis() / 1000;
        byte[] image = {7, 7, 7};
        server.files.put("downloads.example/festival/lantern.png", image);
        server.festivals.add(new JSONObject().put("festival", "Lantern Festival").put("starttime", now - 3600)
                .put("endtime", now + 86400).put("activitytype", 2).put("highlighttype", 0)
                .put("imageurl", "http://downloads.example/festival/lantern.png"));
        registerAndWait();

        FestivalStartInfo festival = FestivalStartUtils.getCurrentFestival();
        assertEquals("Lantern Festival", festival.getName());
        assertEquals(festival, FestivalStartUtils.getActivityFestival());
        assertArrayEquals(image, Files.readAllBytes(new File(festival.getLocalPath()).toPath()));

        server.requested.clear();
        registerAndWait();
        assertNull(FestivalStartInfoReceiver.instance);
        assertTrue(server.requested.isEmpty());
        assertEquals(1, MmsPreferenceManager.getMmsSharedPreferences(app).getLong("festival_last_startinfo_version", 0));
    }
}
