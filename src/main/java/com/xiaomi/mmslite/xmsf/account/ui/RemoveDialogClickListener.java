/*
 * A click handler that removes dialog 4 from the activity, so it is created again the next time it
 * is shown.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

class RemoveDialogClickListener implements View.OnClickListener {
    final RegisterAccountActivity activity;

    RemoveDialogClickListener(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeDialog(4);
    }
}
