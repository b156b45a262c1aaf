package com.xiaomi.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.CloudServer;
import stub.server.MxServer;

@RunWith(RobolectricTestRunner.class)
public class ExternalActivateMxReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;

    @Before
    public void startServer() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void anExternalActivationBindsTheSimsNumberOnTheMxServer() {
        MxServer mx = new MxServer(cloud);
        app.sendBroadcast(new Intent("com.xiaomi.action.ACTIVATE_ALL_MI_SERVICES")
                .putExtra("extra_phone", "13800138000").putExtra("extra_user_id", "42").putExtra("extra_sim_index", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(MxActivateService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();

        assertEquals("42", mx.bindings.get("13800138000"));
        assertTrue(MxActivateService.isSimActivated(0));
        assertFalse(MxActivateService.isSimActivated(1));
    }
}
