package com.xiaomi.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.mms.data.Contact;
import com.xiaomi.mms.providers.SmsProviderContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MidSyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final MxServerRule mx = new MxServerRule();

    @Test
    public void aManualSyncFetchesTheMiTalkIdOfEachOneToOneConversation() {
        mx.get().bindings.put("13800138000", "42");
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
