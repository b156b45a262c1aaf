package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;

/**
 * "I opened the mail": tries the registered email and password. When the server takes them,
 * MiCloudTaskService activates the account; otherwise the user hears the mail is not opened yet.
 */
class EmailCheckTask extends AsyncTask<Void, Void, Boolean> {
    final ActivateEmailFragment fragment;
    private final Activity activity;

    EmailCheckTask(ActivateEmailFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AccountManager accountManager = AccountManager.get(activity);
        String email = accountManager.getUserData(fragment.mAccount, "reg_email");
        String password = AccountUtils.decodePassword(accountManager.getUserData(fragment.mAccount, "reg_data_key"),
                accountManager.getUserData(fragment.mAccount, "reg_pwd"));
        try {
            return CloudHelper.loginByPassword(email, password, null, null, null, null) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean activated) {
        fragment.dismissCheckDialog();
        if (activated) {
            AccountUtils.requestActivationReset(activity);
        } else {
            Toast.makeText(activity, R.string.micloud_email_not_activated, Toast.LENGTH_SHORT).show();
        }
    }
}
