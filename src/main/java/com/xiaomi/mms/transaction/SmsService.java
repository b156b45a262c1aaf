/*
 * Sets up SMS receiving when the service is created, then stops the service at once. onCreate
 * takes one of three paths, chosen by platform level and by whether this app is the default SMS
 * app. It either registers the KitKat receiver and disables the manifest receivers, or only
 * disables them, or registers HighPrivilegedSmsReceiver at runtime with a computed priority.
 */
package com.xiaomi.mms.transaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.transaction.HighPrivilegedSmsReceiver;
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.mms.kitkat.HighPrivilegedSmsReceiverForKitKat;
import com.xiaomi.mms.kitkat.KitKatCompat;

import java.util.List;

public class SmsService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; all work happens in onCreate.
        return null;
    }
    @Override
    public void onCreate() {
        if (KitKatCompat.isKitKatOrLater() && KitKatCompat.isDefaultSmsApp(MmsApp.getApplication(), MmsApp.getApplication().getPackageName())) {
            registerKitKatReceiver();
        } else if (KitKatCompat.isKitKatOrLater() && !KitKatCompat.isDefaultSmsApp(MmsApp.getApplication(), MmsApp.getApplication().getPackageName())){
            // On KitKat or later when this app is not the default SMS app, no receiver is
            // registered and the manifest receivers are turned off.
            disable();
        } else {
            registerSmsReceiver();
        }
        // Receivers are registered on the application context, so they are not tied to this
        // service and stay registered after it stops.
        stopSelf();
    }

    private void registerSmsReceiver() {
        HighPrivilegedSmsReceiver receiver = new HighPrivilegedSmsReceiver();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("android.provider.Telephony.SMS_RECEIVED_2");
        filter.addAction("android.provider.Telephony.GSM_SMS_RECEIVED");
        filter.addAction("android.provider.Telephony.SMS_RECEIVED2");
        filter.addCategory("android.intent.category.DEFAULT");
        // The priority is computed before the filter is registered, so it reflects the receivers
        // that are already resolvable.
        int priority = computeReceiverPriority();
        if (CommonConfig.verbose) {
            Log.i("SmsService", "SmsService   registerSmsReceiver... priority = " + priority);
        }
        filter.setPriority(priority);
        getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Returns Integer.MAX_VALUE when the list is empty or this package's HighPrivilegedSmsReceiver
     * is not found below MAX_VALUE. Otherwise it returns one above the highest priority seen.
     * Example: priorities 999 and 500, with this app at 500, give 1000.
     */
    private int computeReceiverPriority() {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        List<ResolveInfo> resolveInfos = getPackageManager().queryBroadcastReceivers(intent, 0);

        boolean needDirectBootAware = true;
        int highestPriority = Integer.MIN_VALUE;
        String packageName = getApplicationContext().getPackageName();
        String receiverName = HighPrivilegedSmsReceiver.class.getName();

        for (ResolveInfo info : resolveInfos) {
            if (info.priority > highestPriority) {
                highestPriority = info.priority;
            }
            if (packageName.equals(info.activityInfo.applicationInfo.packageName) && info.activityInfo != null && receiverName.equals(info.activityInfo.name)
                    && info.priority < Integer.MAX_VALUE) {
                needDirectBootAware = false;
            }
        }

        if (needDirectBootAware) {
            return Integer.MAX_VALUE;
        } else {
            // The equality check keeps highestPriority+1 from overflowing to Integer.MIN_VALUE.
            return highestPriority == Integer.MAX_VALUE ? Integer.MAX_VALUE : highestPriority+1;
        }
    }

    private void registerKitKatReceiver() {
        HighPrivilegedSmsReceiverForKitKat receiver = new HighPrivilegedSmsReceiverForKitKat();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_DELIVER");
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // This is a fixed priority, unlike the computed one used before KitKat.
        filter.setPriority(1000);
        getApplicationContext().registerReceiver(receiver, filter);

        // The runtime receiver now handles SMS_DELIVER and SMS_RECEIVED, so the manifest receivers
        // are disabled.
        disable();
    }

    /**
     * Disables three manifest receiver components, identified by class name within this
     * application's package.
     */
    private void disable(){
        final String NormalReceiver = "com.android.mms.transaction.HighPrivilegedSmsReceiver";
        final String HighPushReceiver = "com.android.mms.transaction.HighPushReceiver";
        final String PushReceiver = "com.android.mms.transaction.PushReceiver";

        KitKatCompat.disableComponent(MmsApp.getApplication(), createComponentName(NormalReceiver));
        KitKatCompat.disableComponent(MmsApp.getApplication(), createComponentName(HighPushReceiver));
        KitKatCompat.disableComponent(MmsApp.getApplication(), createComponentName(PushReceiver));
     }

     private ComponentName createComponentName(String className){
        return new ComponentName(MmsApp.getApplication(), className);
     }
}
