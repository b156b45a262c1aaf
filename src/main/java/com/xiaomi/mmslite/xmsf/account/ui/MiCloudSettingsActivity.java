package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;

/**
 * The cloud settings of the Xiaomi account. An account still being activated shows its
 * activation step (by SMS or by email) until the activation broadcast arrives; without an
 * account the entry router takes over.
 */
public class MiCloudSettingsActivity extends ActionBarActivity implements CompletionListener {
    Account mAccount;
    AccountManager mAccountManager;
    private final BroadcastReceiver mReceiver = new AccountStatusReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.micloud_account);
        mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType("com.xiaomi");
        if (accounts.length == 0) {
            launchEntryRouter();
            finish();
            return;
        }
        mAccount = accounts[0];
        IntentFilter filter = new IntentFilter("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_ACTIVATED");
        filter.addAction("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_REG_FAILED");
        registerReceiver(mReceiver, filter);
        if (Boolean.parseBoolean(mAccountManager.getUserData(mAccount, "extra_account_activated"))) {
            showActivatedFragment(getFragmentManager());
            return;
        }
        String regType = mAccountManager.getUserData(mAccount, "reg_type");
        Fragment fragment;
        if ("reg_email".equals(regType)) {
            fragment = new ActivateEmailFragment();
        } else if ("reg_sms".equals(regType)) {
            ActivatingFragment activating = new ActivatingFragment();
            activating.setListener(this);
            fragment = activating;
        } else {
            new RemoveAccountRunnable(this).run();
            launchEntryRouter();
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("account", mAccount);
        fragment.setArguments(args);
        FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAccount != null) {
            MiCloudDialogs.showReactivateIfNeeded(this, mAccount);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAccount != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    final void showActivatedFragment(FragmentManager fragmentManager) {
        MiCloudSettingsFragment fragment = new MiCloudSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("account", mAccount);
        fragment.setArguments(args);
        FragmentSwitcher.showFragment(fragmentManager, android.R.id.content, fragment);
    }

    final void showRegSuccessDialog(String userName) {
        new AlertDialogBuilder(this)
                .setTitle(R.string.reg_success_title)
                .setMessage(getString(R.string.reg_success_message, userName))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    final void launchEntryRouter() {
        startActivity(new Intent(this, MiCloudEntryRouterActivity.class));
    }

    /**
     * Back from the activation step: the unactivated account may be given up.
     */
    @Override
    public void onReady() {
        new AlertDialogBuilder(this)
                .setTitle(R.string.clear_unactivated_account_title)
                .setMessage(R.string.clear_unactivated_account_message)
                .setPositiveButton(android.R.string.ok, new ClearAccountClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
