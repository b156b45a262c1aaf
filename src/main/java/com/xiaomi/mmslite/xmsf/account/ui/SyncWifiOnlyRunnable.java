/*
 * Runnable that writes the sync-on-Wi-Fi-only choice into system settings, as 1 for on and 0 for
 * off.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.provider.Settings;

class SyncWifiOnlyRunnable implements Runnable {
    final MiCloudSettingsFragment fragment;
    final boolean isChecked;

    SyncWifiOnlyRunnable(MiCloudSettingsFragment fragment, boolean isChecked) {
        this.fragment = fragment;
        this.isChecked = isChecked;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // When the fragment is detached, getActivity returns null and the write is skipped, so the
        // choice is not stored.
        if (activity != null) {
            Settings.System
                    .putInt(activity.getContentResolver(), "sync_on_wifi_only", isChecked ? 1
                            : 0);
        }
    }
}
