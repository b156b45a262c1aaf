/*
 * A click handler that flips the trust-device checkbox, so that tapping the view it is attached to
 * acts like tapping the box itself.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

class CheckboxToggleListener implements View.OnClickListener {
    final QuickLoginActivity activity;

    CheckboxToggleListener(final QuickLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.trustDeviceCheck.setChecked(!activity.trustDeviceCheck.isChecked());
    }
}
