/*
 * Passes account-change, subscribe and package add or remove broadcasts on to MicloudPushService,
 * keeping the original action, data and extras, but only when CommonUtils.isCloudServiceAbsent
 * reports true; every other action is dropped.
 */
package com.miui.mmslite.cloudservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mifx.miui.util.CommonUtils;

public class MicloudPushServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CommonUtils.isCloudServiceAbsent(context)) {
            String action = intent.getAction();
            if ("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED".equals(action)
                    || "com.xiaomi.micloudpush.SUBSCRIBE".equals(action)
                    || "android.intent.action.PACKAGE_ADDED".equals(action)
                    || "android.intent.action.PACKAGE_REMOVED".equals(action)) {
                // setClass makes this same intent explicit, so onHandleIntent still sees the
                // original action.
                intent.setClass(context, MicloudPushService.class);
                context.startService(intent);
            }
        }
    }
}
