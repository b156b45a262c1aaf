package com.xiaomi.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mms.transaction.MxServerRule;
import com.xiaomi.mms.transaction.MxTaskService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxIdCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final MxServerRule mx = new MxServerRule();

    private void runCacheService(String action) throws Exception {
        Robolectric.buildIntentService(MxIdCache$MxIdCacheService.class,
                new Intent("com.xiaomi.mms.data." + action).setPackage(app.getPackageName())).create().handleIntent();
    }

    private void learn(String address, String mid) {
        mx.get().bindings.put(address, mid);
        assertNull(MxIdCache.query(app, address));
        Intent query = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MxTaskService.class, query).create().handleIntent();
        assertEquals(mid, MxIdCache.query(app, address).getMid());
    }

    @Test
    public void aMissAsksTheMxServerAndTheServiceKeepsTheIdsAcrossAReload() throws Exception {
        learn("13800138000", "42");

        runCacheService("ACTION_STOP_MX_ID_CACHE_SERVICE");
        while (MxIdCache.savePending) {
            Thread.sleep(10);
        }
        MxIdCache.map.clear();
        runCacheService("ACTION_START_MX_ID_CACHE_SERVICE");
        while (MxIdCache.loadState != 2) {
            Thread.sleep(10);
        }
        assertEquals("42", MxIdCache.getItem(app, "13800138000", true).getMid());
    }

    @Test
    public void theIdsAreSavedBeforeLowMemoryClearsThem() throws Exception {
        learn("13900139000", "77");
        Robolectric.buildIntentService(MxIdCache$MxIdCacheService.class).create().get().onLowMemory();
        while (MxIdCache.savePending) {
            Thread.sleep(10);
        }
        MxIdCache.loadState = 0;
        runCacheService("ACTION_START_MX_ID_CACHE_SERVICE");
        while (MxIdCache.loadState != 2) {
            Thread.sleep(10);
        }
        assertEquals("77", MxIdCache.getItem(app, "13900139000", true).getMid());
    }
}
