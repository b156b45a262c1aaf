package com.xiaomi.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.mms.data.Contact;
import com.xiaomi.mms.providers.SmsProviderContract;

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
public class MidSyncServiceTest {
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
    public void aManualSyncFetchesTheMiTalkIdOfEachOneToOneConversation() {
        new MxServer(cloud).bindings.put("13800138000", "42");
        ContentValues values = new ContentValues();
        values.put("address", "13800138000");
        values.put("body", "hi");
        app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), values);

        MidSyncService.startMidSync(app);
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(MidSyncService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(MidSyncService.class, started).create().handleIntent();
        assertEquals("42", Contact.get("13800138000").getMxId());
    }
}
