/*
 * Dialog click handler that only turns off sync for the account captured at construction. It does
 * not remove the account itself.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.content.DialogInterface;

import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    final Account account;

    DeleteAccountClickListener(Account account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountUtils.disableSyncForAccount(account);
    }
}
