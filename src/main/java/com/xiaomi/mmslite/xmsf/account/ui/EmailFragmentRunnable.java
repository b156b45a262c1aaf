package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the sent-email screen for the given address. It sets RESULT_OK, so leaving from here
 * counts as success.
 */
class EmailFragmentRunnable implements Runnable {
    final EmailRegisterRunnable step;
    final String email;

    EmailFragmentRunnable(final EmailRegisterRunnable step, final String email) {
        super();
        this.step = step;
        this.email = email;
    }

    @Override
    public void run() {
        final EmailSentFragment fragment = new EmailSentFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        fragment.setListener(step.host.owner.activity.registerListener);
        step.host.owner.activity.replaceFragment(fragment, true);
        step.host.owner.activity.showHelp();
        step.host.owner.activity.setResult(Activity.RESULT_OK);
    }
}
