/*
 * On a dialog click, runs a RemoveAccountTask2 built from this listener on AsyncTask's shared
 * thread-pool executor, not the serial default one.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class ClearAccountClickListener implements DialogInterface.OnClickListener {
    final MiCloudSettingsActivity activity;

    ClearAccountClickListener(MiCloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new RemoveAccountTask2(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
}
