/*
 * Runnable that removes the owning fragment's current account through AccountManager when it runs.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;

class AccountRemover implements Runnable {
    final AccountManager accountManager;
    final ActivateEmailFragment owner;

    AccountRemover(ActivateEmailFragment owner, AccountManager accountManager) {
        this.owner = owner;
        this.accountManager = accountManager;
    }

    @Override
    public void run() {
        // owner.mAccount is read when this runs, not when it is built. No callback or handler is
        // passed, so the outcome of the removal is not observed here.
        accountManager.removeAccount(owner.mAccount, null, null);
    }
}
