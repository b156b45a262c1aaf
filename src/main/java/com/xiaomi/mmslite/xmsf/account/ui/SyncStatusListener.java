/*
 * Passes every sync status change, whatever its mask, to the fragment's handler as a
 * StatusRefreshRunnable.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.SyncStatusObserver;

class SyncStatusListener implements SyncStatusObserver {
    final MiCloudSettingsFragment fragment;

    SyncStatusListener(MiCloudSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public void onStatusChanged(int which) {
        this.fragment.mHandler.post(new StatusRefreshRunnable(this));
    }
}
