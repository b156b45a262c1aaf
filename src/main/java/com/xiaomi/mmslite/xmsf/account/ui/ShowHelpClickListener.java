/*
 * A click handler that opens the account home page through AccountUtils, using the registration
 * activity as the context.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

class ShowHelpClickListener implements View.OnClickListener {
    final RegisterAccountActivity activity;

    ShowHelpClickListener(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountUtils.openHomePage(activity);
    }
}
