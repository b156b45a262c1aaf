/*
 * Broadcast receiver that logs every received action and clears the static
 * MmsSmsDatabaseHelper.lowStorage flag once storage is reported OK.
 */
package com.xiaomi.mms.providers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.xiaomi.mms.utils.log.LogHelper;

class LowStorageReceiver extends BroadcastReceiver {
    final MmsSmsDatabaseHelper dbHelper;

    public LowStorageReceiver(MmsSmsDatabaseHelper dbHelper) {
        super();
        this.dbHelper = dbHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.verbose("MmsSmsDatabaseHelper", "[LowStorageMonitor] onReceive intent " + action);
        // Only DEVICE_STORAGE_OK changes state; any other action, including a low-storage one, is
        // just logged.
        if ("android.intent.action.DEVICE_STORAGE_OK".equals(action)) {
            MmsSmsDatabaseHelper.lowStorage = false;
        }
    }
}
