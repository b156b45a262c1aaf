/*
 * Closes dialogs, then, on a result of -1, replaces the current fragment with the host's callback;
 * otherwise it shows the registration error for that result code.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

class RegisterResultRunnable2 implements Runnable {
    final Bundle bundle;
    final PhoneCheckRunnable host;

    RegisterResultRunnable2(PhoneCheckRunnable host, Bundle bundle) {
        this.host = host;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        this.host.owner.activity.dismissDialogs();
        int result = this.bundle.getInt("result");
        if (result == -1) {
            this.host.owner.activity.replaceFragment(this.host.callback, false);
        } else {
            this.host.owner.activity.showRegError(result);
        }
    }
}
