/*
 * Runnable that applies the master auto-sync switch. It sets ContentResolver's master sync,
 * records the same choice on the fragment, and then posts a FeedsStateRunnable to the fragment's
 * handler. The follow-up therefore runs on that handler's thread after both settings calls.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.ContentResolver;

class MasterSyncRunnable implements Runnable {
    final MiCloudSettingsFragment fragment;
    final boolean isChecked;

    MasterSyncRunnable(MiCloudSettingsFragment fragment, boolean isChecked) {
        this.fragment = fragment;
        this.isChecked = isChecked;
    }

    @Override
    public void run() {
        // This switch is device-wide and covers every account, not only the one this fragment
        // shows.
        ContentResolver.setMasterSyncAutomatically(isChecked);
        fragment.setSyncRequested(isChecked);
        fragment.mHandler.post(new FeedsStateRunnable(this));
    }
}
