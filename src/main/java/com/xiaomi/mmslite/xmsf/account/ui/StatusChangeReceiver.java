package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * New quota info: the status screen shows it.
 */
class StatusChangeReceiver extends BroadcastReceiver {
    final MiCloudStatusFragment fragment;

    StatusChangeReceiver(MiCloudStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshStatus();
    }
}
