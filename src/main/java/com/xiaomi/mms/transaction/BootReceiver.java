/*
 * Starts SmsService when this receiver's broadcast arrives, unless the com.miui.selterix package
 * is installed, in which case it does nothing.
 */
package com.xiaomi.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selterix.util.SelteRixUtils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // SmsService is not started when com.miui.selterix is detected
        if (!SelteRixUtils.isPackageInstalled(context, "com.miui.selterix")) {
            // Targets the class explicitly, so this app's own SmsService is the one started.
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, SmsService.class);
            context.startService(serviceIntent);
        }
    }
}
