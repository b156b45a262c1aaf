package com.xiaomi.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push service's events for Mi-talk that PushServiceStartedReceiver hands on: once the
 * push service has started, the Mi-talk ids of the conversations are refreshed by MidSyncService's
 * automatic sync, which runs at most once a day. The Mi-talk channel's messages are taken and left.
 */
public class MxPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.xiaomi.push.service_started".equalsIgnoreCase(intent.getAction())) {
            MidSyncService.startAutoMidSync(context, true);
        }
    }
}
