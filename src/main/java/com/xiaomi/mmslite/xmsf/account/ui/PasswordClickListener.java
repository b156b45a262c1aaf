/*
 * When a dialog button is clicked, passes the value stored under the "password" argument of the
 * owning dialog fragment to its password check.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.DialogInterface;

class PasswordClickListener implements DialogInterface.OnClickListener {
    final AccountActivatingDialog fragment;

    PasswordClickListener(AccountActivatingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.verifyPassword(this.fragment.getArguments().getString("password"));
    }
}
