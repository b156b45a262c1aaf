/*
 * Waits for a future and posts its Bundle to the holder activity's UI thread, wrapped in a
 * BundleUiRunnable.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

import java.util.concurrent.Future;

class BundleResultRunnable implements Runnable {
    final RegisterEventHandler holder;
    final Future future;
    final PasswordInputFragment fragment;

    BundleResultRunnable(RegisterEventHandler holder, Future future, PasswordInputFragment fragment) {
        this.holder = holder;
        this.future = future;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // future.get() blocks until the work finishes; if it throws or the cast fails, the
            // error is only printed and nothing is posted.
            this.holder.activity.runOnUiThread(new BundleUiRunnable(this, (Bundle) this.future.get()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
