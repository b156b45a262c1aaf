package com.miui.mmslite.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.xiaomi.mms.transaction.MidSyncService;
import com.xiaomi.mms.transaction.MxPushMessageReceiver;
import com.xiaomi.push.service.ad;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PushServiceStartedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hands the intent to the manifest's receivers that take it, as the platform does: those found
     * when it is sent, an explicit intent only to the one it names (Robolectric also gives it to
     * those of its action, which here would forward it for ever), and a copy of each intent that a
     * receiver starts or sends (Robolectric keeps the receiver's own object, which it changes
     * afterwards).
     */
    private void deliver(Intent intent) {
        Context context = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                return super.startService(new Intent(service));
            }

            @Override
            public void sendBroadcast(Intent broadcast) {
                super.sendBroadcast(new Intent(broadcast));
            }
        };
        List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (intent.getComponent() != null
                    ? intent.getComponent().getClassName().equals(registered.broadcastReceiver.getClass().getName())
                    : registered.intentFilter.matchAction(intent.getAction())) {
                receivers.add(registered.broadcastReceiver);
            }
        }
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(context, intent);
        }
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void serviceStartedStartsThePushServiceAndTheMiTalkIdSyncAndMiTalkMessagesAreHandedOn() {
        deliver(new Intent("com.xiaomi.push.service_started"));
        assertEquals(MicloudPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        deliver(lastBroadcast());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(MidSyncService.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("extra_key_is_auto_sync_mid", false));

        deliver(new Intent("com.xiaomi.push.new_msg").putExtra(ad.ZE, "3"));
        Intent forwarded = lastBroadcast();
        assertEquals("com.xiaomi.push.new_msg", forwarded.getAction());
        assertEquals(MxPushMessageReceiver.class.getName(), forwarded.getComponent().getClassName());
        deliver(forwarded);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
