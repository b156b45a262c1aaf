/*
 * Shows the screen that confirms an email was sent. It passes the address as the "email" argument,
 * wires the new fragment to the activity's register listener, swaps it in, shows help and marks
 * the activity result as OK. It reaches the activity through the owning step's host chain.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.os.Bundle;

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
        fragment.setFragmentListener(step.host.holder.activity.registerListener);
        step.host.holder.activity.replaceFragment(fragment, true);
        step.host.holder.activity.showHelp();
        // RESULT_OK is set here, but the activity is not finished, so the caller only sees it when
        // the user leaves the screen.
        step.host.holder.activity.setResult(Activity.RESULT_OK);
    }
}
