package com.miui.cloudservice.dataUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.miui.cloudservice.util.CloudPreferences;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateReceiverTest {
    @Rule
    public MiCloudServer server = new MiCloudServer();

    @Test
    public void bootFetchesTheVersionsAndTellsEachRegisteredService() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "check_update_only_wifi_available", 0);
        String[] names = {"com.miui.antispam.category", "com.miui.provider.yellowpage.buildin_sync_v2",
                "com.miui.yellowpage.antispam_white_list", "com.miui.yellowpage.phone114", "com.miui.yellowpage.provider"};
        for (int i = 0; i < names.length - 1; i++) {
            server.versions.put(names[i], 100L + i);
        }
        // The server holds no version of the last name yet: it is told 0, and the others still are.
        Map<String, Long> expected = new HashMap<String, Long>(server.versions);
        expected.put(names[4], 0L);

        new DataUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DataUpdateService.class, started).create().get().onHandleIntent(started);

        Map<String, Long> told = new HashMap<String, Long>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.xiaomi.dataUpdate.RECEIVE".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
                told.put(sent.getStringExtra("service_name"), sent.getLongExtra("water_mark", -1));
            }
        }
        assertEquals(expected, told);
        assertTrue(CloudPreferences.getCloudPreferences(app).getLong("last_update_time", 0) > 0);
        assertTrue(!DataUpdateReceiver.isUpdateDue(app));
    }
}
