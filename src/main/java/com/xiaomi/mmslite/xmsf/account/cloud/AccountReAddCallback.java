/*
 * Finishes the retry started by addXiaomiAccount. That method removes an account whose activation
 * flag did not read back, and passes this callback to AccountManager.removeAccount with the same
 * context, account, password and already-flagged userdata. When the removal completes, run adds
 * the account again and announces it.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;

/**
 * Adds the account again once the previous, not activated one has been removed.
 */
final class AccountReAddCallback implements AccountManagerCallback<Boolean> {
    final Context context;
    final AccountManager accountManager;
    final Account account;
    final String password;
    final Bundle userData;

    AccountReAddCallback(Context context, AccountManager accountManager, Account account, String password, Bundle userData) {
        this.context = context;
        this.accountManager = accountManager;
        this.account = account;
        this.password = password;
        this.userData = userData;
    }

    /**
     * Acts only when the future is done and reports a successful removal. It then clears the
     * contact first-run flag, re-adds the account and sends the post-change broadcast, but it
     * neither re-reads the flag nor starts the services that addXiaomiAccount starts. If getResult
     * throws for cancellation, I/O or the authenticator, the exception is dropped and the account
     * stays removed.
     */
    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        if (future.isDone()) {
            try {
                if (future.getResult()) {
                    AccountPrefs.setContactFirstRun(this.context, false);
                    this.accountManager.addAccountExplicitly(this.account, this.password, this.userData);
                    Intent intent = new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
                    intent.putExtra("extra_account", this.account);
                    intent.putExtra("extra_update_type", 2);
                    this.context.sendBroadcast(intent);
                    LogHelper.info2("SysHelper", "add Xiaomi account in two attempt: " + this.context);
                }
            } catch (OperationCanceledException | IOException | AuthenticatorException ignored) {
            }
        }
    }
}
