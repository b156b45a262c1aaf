/*
 * Moves the registration flow from one fragment to the next. Each step that waits on the network
 * cancels the activity's pending future, stores a new one, shows dialog 2, and starts a thread.
 * That thread gets the new future and the next fragment. Pause pops the back stack, and cancel
 * opens the cloud settings, reports OK and finishes. The activity's pendingFuture field is shared
 * with the dismiss listener that cancels it.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.Future;

class RegisterEventHandler implements FragmentListener {
    final RegisterAccountActivity activity;

    RegisterEventHandler(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFragmentPause(BaseAccountFragment f) {
        activity.getFragmentManager().popBackStack();
    }

    @Override
    public void onFragmentNext(BaseAccountFragment f) {
        // The branches test the concrete fragment type, so a new fragment type needs its own
        // branch or it only reaches the warning log.
        if (f instanceof RegisterSelectTypeFragment) {
            RegisterSelectTypeFragment fragment = (RegisterSelectTypeFragment) f;
            // Index 0 chooses SMS registration through a password screen, and index 1 chooses the
            // email input screen. Any other index does nothing.
            switch (fragment.getRegTypeIndex()) {
                case 0: {
                    PasswordInputFragment nextFragment = new PasswordInputFragment();
                    nextFragment.setFragmentListener(this);
                    nextFragment.setRegType("reg_sms");

                    // The old task is cancelled before it is replaced, so at most one registration
                    // request is tracked at a time. Its worker is interrupted.
                    if (activity.pendingFuture != null) {
                        activity.pendingFuture.cancel(true);
                    }
                    activity.pendingFuture = fragment.createRegisterFuture();

                    // The thread gets this local copy, so a later replacement of pendingFuture
                    // does not change which task it waits on.
                    Future future = activity.pendingFuture;
                    activity.showDialog(2);
                    new Thread(new PhoneCheckRunnable(this, future, nextFragment)).start();
                } break;
                case 1: {
                    EmailInputFragment nextFragment = new EmailInputFragment();
                    // This screen is wired to the activity's registerListener rather than to this
                    // handler, so its events go to whatever that field holds.
                    nextFragment.setFragmentListener(activity.registerListener);
                    activity.replaceFragment(nextFragment, false);
                } break;
            }

        } else if (f instanceof PasswordInputFragment) {
            PasswordInputFragment fragment = (PasswordInputFragment) f;

            if (activity.pendingFuture != null) {
                activity.pendingFuture.cancel(true);
            }
            activity.pendingFuture = fragment.createRegisterFuture();
            final Future future = activity.pendingFuture;
                    activity.showDialog(2);

            new Thread(new RegisterResultRunnable(this, fragment, future)).start();

        } else if (f instanceof EmailInputFragment) {
            EmailInputFragment fragment = (EmailInputFragment) f;
            if (activity.pendingFuture != null) {
                activity.pendingFuture.cancel(true);
            }
            // The email branch also sets up the next password screen ahead of time, with
            // registration type "reg_email", and passes it to the waiting thread.
            activity.pendingFuture = fragment.submitEmailCheck();

            final Future future = activity.pendingFuture;
            final PasswordInputFragment nextFragment = new PasswordInputFragment();
            nextFragment.setFragmentListener(this);
            nextFragment.setRegType("reg_email");

            activity.showDialog(2);
            new Thread(new BundleResultRunnable(this, future, nextFragment)).start();

        } else {
            Log.w("RegisterAccountActivity", "unhandled fragment events:" + f);
        }
    }

    @Override
    public void onFragmentCancel(BaseAccountFragment f) {
        Log.v("RegisterAccountActivity", "on button finish clicked");
        activity.openMiCloudSettings();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
