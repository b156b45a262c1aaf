/*
 * Routes push service broadcasts. The service_started action, matched without regard to case, goes
 * both to MicloudPushService (only when CommonUtils.isCloudServiceAbsent is true) and to
 * MxPushMessageReceiver. Other actions are routed by the extra keyed by ad.ZE: "2" goes to the
 * service, "3" goes to the receiver, and anything else is dropped.
 */
package com.miui.mmslite.cloudservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mms.transaction.MxPushMessageReceiver;
import com.xiaomi.push.service.ad;

import mifx.miui.util.CommonUtils;

public class PushServiceStartedReceiver extends BroadcastReceiver {
    private final String TAG = "PushServiceStartedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if ("com.xiaomi.push.service_started".equalsIgnoreCase(action)) {
                // Both paths reuse and retarget the same intent object; forwarding runs second and
                // sets its own class and package, so the earlier retargeting does not affect where
                // the broadcast goes.
                startMicloudService(context, intent);
                forwardToPushReceiver(context, intent);
            } else {
                String messageType = intent.getStringExtra(ad.ZE);
                if ("2".equals(messageType)) {
                    startMicloudService(context, intent);
                } else if ("3".equals(messageType)) {
                    forwardToPushReceiver(context, intent);
                }
            }
        }
    }

    private void startMicloudService(Context context, Intent intent) {
        if (CommonUtils.isCloudServiceAbsent(context)) {
            intent.setClass(context, MicloudPushService.class);
            // Restricting the intent to this app's package keeps the start within this app.
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
    }

    private void forwardToPushReceiver(Context context, Intent intent) {
        intent.setClass(context, MxPushMessageReceiver.class);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
