package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.util.Map;

import ixtavex.android.app.ActionBarActivity;

/**
 * Login with an existing Xiaomi account (XIAOMI_ACCOUNT_LOGIN): the password step, then the code
 * step when the server asks for it. The account logged in is added to the device and the
 * activity finishes with RESULT_OK.
 */
public class LoginActivity extends ActionBarActivity implements LoginStepCallback {
    boolean activated;
    ResultCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_title);
        FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, new LoginFlowHost());
    }

    final void showVerificationStep(Bundle args) {
        LoginVcodeFragment fragment = new LoginVcodeFragment();
        fragment.setArguments(args);
        fragment.setCallback(this);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null)
                .commit();
    }

    /**
     * Adds the account with its pass token and login extras, and caches the service's token.
     */
    final void addAccount(AccountInfo2 info, String userName, Map<String, String> extras) {
        Account account = new Account(info.getUserId(), "com.xiaomi");
        Bundle userData = new Bundle();
        userData.putString("user_id", info.getUserId());
        userData.putString("user_name", userName);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                userData.putString(entry.getKey(), entry.getValue());
            }
        }
        AccountUtils.addXiaomiAccount(this, account,
                ExtendedAuthToken.build(info.getPassToken(), info.getPsecurity()).toPlain(), userData);
        String serviceUrl = getIntent().getStringExtra("extra_service_url");
        if (!TextUtils.isEmpty(serviceUrl) && info.getServiceToken() != null) {
            AccountManager.get(this).setAuthToken(account, serviceUrl,
                    ExtendedAuthToken.build(info.getServiceToken(), info.getSecurity()).toPlain());
        }
        if ("true".equals(userData.getString("extra_find_device_enabled"))) {
            MiCloudTaskService.broadcastFindDeviceStatus(this, true);
        }
        onLoginSuccess(info);
    }

    final void invalidateToken(String token) {
        AccountManager.get(this).invalidateAuthToken("com.xiaomi", token);
    }

    @Override
    public void onSkipLogin() {
        finish();
    }

    @Override
    public void onLoginSuccess(AccountInfo2 accountInfo) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRelogin() {
        getFragmentManager().popBackStack();
    }
}
