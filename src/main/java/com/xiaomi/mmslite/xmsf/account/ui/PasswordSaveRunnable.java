/*
 * Closes the activity's dialogs, then, when the check result is -1, opens the verify screen with
 * the password in a new Bundle; other results do nothing more.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

class PasswordSaveRunnable implements Runnable {
    final Bundle bundle;
    final String password;
    final RegisterResultRunnable host;

    PasswordSaveRunnable(RegisterResultRunnable host, Bundle bundle, String password) {
        this.host = host;
        this.bundle = bundle;
        this.password = password;
    }

    @Override
    public void run() {
        this.host.holder.activity.dismissDialogs();
        if (this.bundle.getInt("result") == -1) {
            Bundle b = new Bundle();
            // A fresh Bundle is built, so only the password key reaches the verify screen.
            b.putString("password", this.password);
            this.host.holder.activity.showVerifyFragment(b);
        }
    }
}
