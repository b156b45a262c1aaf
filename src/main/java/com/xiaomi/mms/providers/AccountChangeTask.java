/*
 * Runs an account change described by an intent, usually off the receiver's own thread. Update
 * type 1 means the account was removed, 2 means it was added, and any other value, including the
 * -1 default when the extra is missing, does nothing. Removal clears account flags, data and
 * cache. It then either wipes all message data or only clears sync states, depending on the bundle
 * flag, and resets the stored name. Addition clears flags, stores the new account's name and
 * passes the account back to the receiver.
 */
package com.xiaomi.mms.providers;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mms.utils.log.LogHelper;

class AccountChangeTask implements Runnable {
    final Context context;
    final Intent intent;
    final AccountsChangedBroadcastReceiver receiver;

    AccountChangeTask(AccountsChangedBroadcastReceiver receiver2, Intent intent2, Context context2) {
        this.receiver = receiver2;
        this.intent = intent2;
        this.context = context2;
    }

    public void run() {
        Bundle extra = this.intent.getBundleExtra("extra_bundle");
        int intExtra = this.intent.getIntExtra("extra_update_type", -1);
        if (intExtra == 1) {
            SelectionUtils.clearAccountFlags(this.context);
            SelectionUtils.clearAccountData(this.context);
            SelectionUtils.clearAccountCache(this.context);
            // Type 1 needs extra_bundle to be present, because it is read without a null check.
            // Wiping happens only when the flag is explicitly true.
            if (extra.getBoolean("extra_wipe_data", false)) {
                LogHelper.debug("AccountsChangedBroadcastReceiver", "Xiaomi account removed. Wipe all message data.");
                AccountsChangedBroadcastReceiver.wipeAllMessageData(this.context);
            } else {
                LogHelper.debug("AccountsChangedBroadcastReceiver", "Xiaomi account removed. Clear all the sync states.");
                AccountsChangedBroadcastReceiver.clearAllSyncStates(this.context);
            }
            SelectionUtils.setAccountName(null);
        } else if (intExtra == 2) {
            LogHelper.debug("AccountsChangedBroadcastReceiver", "Xiaomi account added.");
            SelectionUtils.clearAccountFlags(this.context);
            Account account = (Account) this.intent.getParcelableExtra("extra_account");
            // Type 2 needs the extra_account parcelable to be present, because its name is read
            // directly.
            SelectionUtils.setAccountName(account.name);
            this.receiver.handleAccountAdded(this.context, account);
        }
    }
}
