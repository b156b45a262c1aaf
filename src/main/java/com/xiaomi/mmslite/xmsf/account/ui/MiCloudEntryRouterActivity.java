package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;

import ixtavex.android.app.ActionBarActivity;

import mifx.miui.account.AccountHelper;

/**
 * Where the app sends the user for the cloud: the account's settings when there is an account
 * (activated or still activating), else the entrance that leads to login or registration.
 */
public class MiCloudEntryRouterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountManager.get(this).getAccountsByType("com.xiaomi").length > 0) {
            startActivity(new Intent(this, MiCloudSettingsActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        setTitle(R.string.micloud_account);
        MiCloudEntranceFragment fragment = new MiCloudEntranceFragment();
        FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, fragment);
    }

    /**
     * The activated Xiaomi account, or null.
     */
    public static Account getXiaomiAccount(Context context) {
        return AccountHelper.findXiaomiAccount(context);
    }
}
