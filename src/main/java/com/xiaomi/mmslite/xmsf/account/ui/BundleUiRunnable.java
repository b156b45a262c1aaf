package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

/**
 * The email check's answer on the UI thread: a free address goes on to the password step with
 * the address as its argument; otherwise the field already shows why.
 */
class BundleUiRunnable implements Runnable {
    final BundleResultRunnable host;
    final Bundle bundle;

    BundleUiRunnable(BundleResultRunnable host, Bundle bundle) {
        this.host = host;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        host.holder.activity.dismissDialogs();
        if (bundle.getInt("result") == -1) {
            Bundle args = new Bundle();
            args.putString("email", bundle.getString("data"));
            host.fragment.setArguments(args);
            host.holder.activity.replaceFragment(host.fragment, false);
        }
    }
}
