/*
 * Runnable wrapper so that refreshSyncState on the settings fragment can be queued and run later.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

class RefreshRunnable implements Runnable {
    final MiCloudSettingsFragment fragment;

    RefreshRunnable(MiCloudSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshSyncState();
    }
}
