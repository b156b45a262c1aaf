/*
 * Runnable that defers a call to setAuthoritySync on the settings fragment, using the account,
 * name and flag fixed at construction.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;

class AccountRunnable implements Runnable {
    final boolean flag;
    final Account account;
    final String name;
    final MiCloudSettingsFragment fragment;

    AccountRunnable(MiCloudSettingsFragment fragment, Account account,
            String name, boolean flag) {
        this.fragment = fragment;
        this.account = account;
        this.name = name;
        this.flag = flag;
    }

    @Override
    public void run() {
        fragment.setAuthoritySync(account, name, flag);
    }
}
