/*
 * Forwards every broadcast this receiver gets to XMPushService as a network_status_changed start
 * command, under the condition below.
 */
package com.xiaomi.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.service.XMPushService;

import mifx.miui.account.AccountHelper;
import mifx.miui.util.CommonUtils;

public class NetworkStatusReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is started only when the cloud service is absent and a Xiaomi account
        // exists; otherwise the broadcast is dropped.
        if(CommonUtils.isCloudServiceAbsent(context) && AccountHelper.findXiaomiAccount(context) != null) {
            Intent service = new Intent(context, XMPushService.class);
            service.setAction("com.xiaomi.push.network_status_changed");
            context.startService(service);
        }
    }
}
