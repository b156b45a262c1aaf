package com.miui.cloudservice.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.xiaomi.mms.providers.SmsProviderContract;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class WebMessagingServiceTest {
    @Rule
    public MiCloudServer server = new MiCloudServer();

    @Test
    public void aMessageComposedOnTheWebIsStoredHandedToSendingAndAcknowledged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("42", "com.xiaomi");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "micloud", "tok,c2Vj");
        server.cloud.sessions.put("tok", "c2Vj");
        server.smsEntries.put("77", new JSONObject().put("id", "77").put("tag", "5").put("type", 0)
                .put("folder", 1).put("status", 5).put("body", "Hello from the web").put("address", "10086")
                .put("localTime", 1000L));

        Intent intent = new Intent(app, WebMessagingService.class).setAction("com.miui.cloudservice.mms.SEND_WEB_MESSAGE")
                .putExtra("detail", "{\"id\":\"77\",\"tag\":\"5\"}");
        Robolectric.buildService(WebMessagingService.class, intent).create().get().onHandleIntent(intent);

        Intent send = shadowOf(app).getNextStartedService();
        assertEquals("com.android.mms.transaction.SendWebMessageService", send.getComponent().getClassName());
        assertEquals("10086", send.getStringExtra("extra_address"));
        Cursor stored = app.getContentResolver().query(SmsProviderContract.CONTENT_URI,
                new String[] {"body", "sync_state"}, "source=?", new String[] {"77"}, null);
        assertTrue(stored.moveToFirst());
        assertEquals("Hello from the web", stored.getString(0));
        assertEquals(4, stored.getInt(1));
        stored.close();
        assertEquals(1, server.receipts.size());
        assertEquals(0, server.receipts.get(0).getInt("status"));
    }
}
