/*
 * Passes registration status to the activity: completion closes any dialogs, reports OK and
 * finishes, and each progress step is shown through the activity's registration error display.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;

class RegisterActivityCallback implements StatusListener {
    final RegisterAccountActivity activity;

    RegisterActivityCallback(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.dismissDialogs();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onProgress(int step) {
        activity.showRegError(step);
    }
}
