/*
 * Logs that user data could not be read, then removes the activity's current account with no
 * callback or handler, so the outcome is not observed.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.util.Log;

class RemoveAccountRunnable implements Runnable {
    final MiCloudSettingsActivity activity;

    RemoveAccountRunnable(MiCloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.e("MiCloudSettingsActivity", "Fatal ERROR, cannot read user data");
        activity.mAccountManager.removeAccount(activity.mAccount, null, null);
    }
}
