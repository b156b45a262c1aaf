package com.miui.yellowpage.providers.yellowpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the data update broadcasts to YellowPageUpdateService. Its com.xiaomi.dataUpdate meta-data
 * names the update services whose versions DataUpdateService sends here.
 */
public class YellowPageUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, YellowPageUpdateService.class));
    }
}
