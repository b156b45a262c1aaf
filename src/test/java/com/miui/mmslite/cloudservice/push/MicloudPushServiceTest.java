package com.miui.mmslite.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import miui.net.micloudrichmedia.MiCloudRichMediaManagerTest;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class MicloudPushServiceTest {
    private static final Account ACCOUNT = new Account("42", "com.xiaomi");

    @Rule
    public MiCloudServer server = new MiCloudServer();
    private Application app;
    private MicloudPushService service;

    private static Intent awaitBroadcast(Application app, String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(ACCOUNT, null, null);
        AccountManager.get(app).setUserData(ACCOUNT, "extra_account_activated", "true");
        AccountManager.get(app).setAuthToken(ACCOUNT, "micloud", "tok,c2Vj");
        server.cloud.sessions.put("tok", "c2Vj");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000017");
        // The channel's state is the process's; it starts closed.
        ReflectionHelpers.setStaticField(MicloudPushService.class, "channelState", 0);
        service = Robolectric.buildService(MicloudPushService.class).create().get();
    }

    @Test
    public void theChannelOpensAPushedWatermarkStartsTheSyncAndAPushedCommandIsAcknowledgedAndRun() throws Exception {
        service.onHandleIntent(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"));
        Intent opened = awaitBroadcast(app, "com.xiaomi.push.channel_opened");
        assertTrue(opened.getBooleanExtra("ext_succeeded", false));
        service.onHandleIntent(opened);
        assertTrue(server.sentPackets.get(0).contains("<item name=\"micloud.sms.sync\" type=\"p\">0</item>"));

        server.push("42", "<watermark xmlns=\"xm:pns\"><item name=\"micloud.sms.sync\" payload=\"p\">5</item></watermark>");
        service.onHandleIntent(awaitBroadcast(app, "com.xiaomi.push.new_iq"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(ACCOUNT, "com.xiaomi.mms.providers.SmsProvider", true);
        for (int i = 0; i < 100 && sync.syncRequests == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, sync.syncRequests);
        assertEquals("5", sync.syncExtras.getString("pushData"));

        shadowOf(app).clearBroadcastIntents();
        server.push("42", "<cmd xmlns=\"xm:pns\" name=\"micloud.sms.cmd\" type=\"web\">{\"id\":\"77\"}</cmd>");
        service.onHandleIntent(awaitBroadcast(app, "com.xiaomi.push.new_iq"));
        String ack = server.sentPackets.get(1);
        assertTrue(ack, ack.contains("type=\"result\"") && ack.contains("<cmd xmlns=\"xm:pns\">"));
        shadowOf(Looper.getMainLooper()).idle();
        // Through PushServiceStartedReceiver the channel's broadcasts start this service too.
        Intent send = null;
        for (int i = 0; i < 100 && (send == null
                || MicloudPushService.class.getName().equals(send.getComponent().getClassName())); i++) {
            Thread.sleep(50);
            send = shadowOf(app).getNextStartedService();
        }
        assertEquals("{\"id\":\"77\"}", send.getStringExtra("detail"));
    }

    @Test
    @Config(shadows = MiCloudRichMediaManagerTest.ShadowRenewingAccountManager.class)
    public void aRefusedTokenIsRenewedAndTheChannelOpenedAgain() throws Exception {
        AccountManager.get(app).setAuthToken(ACCOUNT, "micloud", "stale,c2Vj");
        server.cloud.sessions.put("fresh", "c2Vj");

        service.onHandleIntent(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"));
        Intent refused = awaitBroadcast(app, "com.xiaomi.push.channel_opened");
        assertEquals("invalid-token", refused.getStringExtra("ext_reason_msg"));
        shadowOf(app).clearBroadcastIntents();
        service.onHandleIntent(refused);
        assertTrue(awaitBroadcast(app, "com.xiaomi.push.channel_opened").getBooleanExtra("ext_succeeded", false));
    }

    @Test
    public void withTheFullCloudServiceInstalledAStartStopsTheServiceQuietly() {
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.miui.cloudservice";
        shadowOf(app.getPackageManager()).installPackage(cloud);
        MicloudPushService stopped = Robolectric.buildService(MicloudPushService.class,
                new Intent("com.xiaomi.micloudpush.SUBSCRIBE")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
    }
}
