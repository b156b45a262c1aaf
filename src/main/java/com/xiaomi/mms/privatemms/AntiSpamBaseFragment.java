package com.xiaomi.mms.privatemms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import mifx.miui.lockpattern.LockPatternUtils;

/**
 * Unlocks a forgotten lock pattern with the password of one of the phone's Xiaomi accounts: a
 * right password clears the pattern, ends the lock screen and starts nextIntent.
 */
public class AntiSpamBaseFragment {
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    final Context mContext;
    final Activity mActivity;
    final List<Account> accounts;
    Account selectedAccount;
    final Drawable accountIcon;
    final AccountDialog unlockDialog;
    final EditText passwordEdit;
    final Intent nextIntent;
    final LockPatternUtils lockPatternUtils;
    /** A system setting of the lock that is turned off once the lock is cleared; none here. */
    String lockSettingKey;
    private LoadingDialog mProgressDialog;

    public AntiSpamBaseFragment(Activity activity, LockPatternUtils utils, Intent next) {
        mActivity = activity;
        mContext = activity;
        lockPatternUtils = utils;
        nextIntent = next;
        accounts = Arrays.asList(AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE));
        selectedAccount = accounts.isEmpty() ? null : accounts.get(0);
        accountIcon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());

        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new AccountListAdapter(this));
        spinner.setOnItemSelectedListener(new AccountSpinnerSelectionListener(this));
        passwordEdit = new EditText(activity);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(spinner);
        content.addView(passwordEdit);
        unlockDialog = new AccountDialog(activity, content, new ConfirmClickListener(this));
    }

    void onConfirmClicked() {
        if (selectedAccount == null) {
            return;
        }
        getProgressDialog().show();
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_PASSWORD, passwordEdit.getText().toString());
        AccountManager.get(mContext).confirmCredentials(selectedAccount, options, null,
                new AccountCheckCallback(this), null);
    }

    void onPasswordChecked(boolean success) {
        mActivity.runOnUiThread(new PasswordResultRunnable(this, success));
    }

    LoadingDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext);
        }
        return mProgressDialog;
    }
}
