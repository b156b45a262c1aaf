/*
 * Acts on the outcome of a registration field check held in a Bundle. It hides the soft keyboard
 * and closes the activity's dialogs, then, on success, starts the register task. That task gets
 * the email from the fragment's arguments and the checked value under "data", with an
 * EmailFragmentRunnable as its follow-up.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

class EmailRegisterRunnable implements Runnable {
    final Bundle bundle;
    final RegisterResultRunnable host;

    EmailRegisterRunnable(RegisterResultRunnable host, Bundle bundle) {
        this.host = host;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.host.holder.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.host.fragment.getView().getWindowToken(), 0);
        this.host.holder.activity.dismissDialogs();
        // -1 marks a passed check; any other result stops after the dialogs close, and missing
        // arguments only log a warning, so no task starts.
        if (this.bundle.getInt("result") == -1) {
            Bundle args = this.host.fragment.getArguments();
            if (args != null) {
                String inputEmail = args.getString("email");
                this.host.holder.activity.startRegisterTask(inputEmail, this.bundle.getString("data"), new EmailFragmentRunnable(this, inputEmail));
                return;
            }
            Log.w("RegisterAccountActivity", "no argument found");
        }
    }
}
