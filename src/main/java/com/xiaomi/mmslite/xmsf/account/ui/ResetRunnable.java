/*
 * Runnable wrapper so that updateFindDeviceState on the settings fragment can be queued and run
 * later.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

class ResetRunnable implements Runnable {
    final MiCloudSettingsFragment fragment;

    ResetRunnable(MiCloudSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateFindDeviceState();
    }
}
