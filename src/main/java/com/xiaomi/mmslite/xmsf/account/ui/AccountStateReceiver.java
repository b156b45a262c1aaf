package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Activation, SIM and quota changes redraw the settings screen.
 */
class AccountStateReceiver extends BroadcastReceiver {
    final MiCloudSettingsFragment fragment;

    AccountStateReceiver(MiCloudSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.xiaomi.mmslite.xmsf.action.MICLOUD_STATUS_INFO_CHANGED".equals(intent.getAction())) {
            fragment.updateStorageWarning();
        } else {
            fragment.refreshSyncState();
            fragment.updateFindDeviceState();
        }
    }
}
