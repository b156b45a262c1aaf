/*
 * Switches from registration to login. It sends the login action limited to this app's own
 * package, then finishes the registration activity so that back does not return to it.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.Intent;
import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final RegisterAccountActivity activity;

    LoginClickListener(final RegisterAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_LOGIN");
        // Setting the package limits the intent to components inside this app, even if other apps
        // declare the same action.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        activity.finish();
    }
}
