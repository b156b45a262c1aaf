/*
 * Reacts to account-status broadcasts for the settings activity it was built with. An activation
 * broadcast stores the intent's "extra_account" on the activity, swaps in the activated fragment,
 * and shows a registration-success dialog when a user name came along. A registration-failure
 * broadcast relaunches the entry router and finishes the activity. Other actions are ignored.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

class AccountStatusReceiver extends BroadcastReceiver {
    final MiCloudSettingsActivity activity;

    AccountStatusReceiver(MiCloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_ACTIVATED".equals(action)) {
            Log.i("MiCloudSettingsActivity", "Xiaomi account activated");
            MiCloudSettingsActivity miCloudSettingsActivity =  activity;
            Account account = (Account) intent.getParcelableExtra("extra_account");
            miCloudSettingsActivity.mAccount = account;
            
            activity.showActivatedFragment(activity.getFragmentManager());

            String userName = intent.getStringExtra("user_name");
            // An absent or empty "user_name" extra only skips the dialog; the activated fragment
            // is shown either way.
            if (!TextUtils.isEmpty(userName)) {
                activity.showRegSuccessDialog(userName);
            }
        } else if ("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_REG_FAILED".equals(action)) {
            Log.i("MiCloudSettingsActivity", "Failed to reg xiaomi account");
            activity.launchEntryRouter();
            activity.finish();
        }
    }
}
