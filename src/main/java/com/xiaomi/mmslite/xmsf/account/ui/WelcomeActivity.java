/*
 * Sign-in entry screen that connects an AccountManager authenticator request to the login,
 * register and skip paths. The pending AccountAuthenticatorResponse lives in AccountSession. Each
 * way out answers it and then clears it: success for an existing or newly added account, a skipped
 * flag for skip, and a cancel error otherwise. Because the response is cleared before finish(),
 * the cancel that finish() sends applies only when nothing else has answered. When a Xiaomi
 * account already exists, the screen closes on a new intent and again on every resume.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;
import com.xiaomi.mmslite.xmsf.account.model.AccountSession;
import mifx.miui.account.AccountHelper;

public class WelcomeActivity extends ActionBarActivity implements
        AccountChoiceListener {
    private final String TAG = "WelcomeActivity";

    /**
     * Taken from the launching intent; when true, the back key is ignored, though the Up button
     * still finishes.
     */
    private boolean disableBackKey;
    private boolean showSkipLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.micloud_account);
        }

        Intent intent = getIntent();
        disableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);
        // This runs before the fragment is added, so it may already have called finish(). The
        // fragment is still created afterwards. A screen recreated after a configuration change
        // keeps the pending response as it is.
        if (savedInstanceState == null) {
            handleIntent(intent);
        }

        WelcomeFragment fragment = new WelcomeFragment();
        Bundle bundle = intent.getExtras();
        // All of the intent's extras are passed on as the fragment's arguments.
        fragment.setArguments(bundle);
        fragment.setListener(this);
        FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, fragment);

        if (bundle != null) {
            showSkipLogin = bundle.getBoolean("extra_show_skip_login");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the screen, and finish() cancels any request that is still pending.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // During a configuration change, the pending response stays in AccountSession for the
        // recreated screen; a real destroy cancels it.
        if (!isChangingConfigurations()) {
            notifyAuthenticator(null); // fail auth request
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // If a success or skip reply was already sent, the response has been cleared and this does
        // nothing; otherwise the request ends as cancelled.
        notifyAuthenticator(null); // fail auth request, means cancel
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so a successful return from either login (1) or register (2)
        // counts. Any other result code leaves this screen open.
        if (resultCode == RESULT_OK) { // login or register return ok
            setResult(RESULT_OK, data);
            AccountAuthenticatorResponse response = AccountSession
                    .getAuthResponse();
            if (response != null) {
                response.onResult(null);
                // Cleared before finish() so that finish() does not send a cancel error after the
                // success reply.
                AccountSession.setAuthResponse(null);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!disableBackKey) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent matters because startLogin and startRegister copy extras from
        // getIntent().
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Unless the intent comes from a back navigation, an older pending request is cancelled
        // before the new one is stored. For example, a second request arriving while the first is
        // pending cancels the first.
        if (!intent.getBooleanExtra("flag_from_back_nav", false)) {
            notifyAuthenticator(null);
        }
        AccountAuthenticatorResponse response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // An intent without a response leaves any stored response in place.
        if (response != null) {
            AccountSession.setAuthResponse(response);
        }
        Account account = AccountHelper.findXiaomiAccount(this);
        // The existing account's name and type are reported first, so the cancel sent by finish()
        // finds nothing left to answer.
        if (account != null) {
            // already logged in, tell authenticator success
            notifyAuthenticator(account);
            finish();
        } else {
            // If AccountHelper finds no account but AccountUtils does, the request is cancelled
            // and the screen closes.
            if (AccountUtils.getXiaomiAccount(this) != null) {
                notifyAuthenticator(null);
                finish();
            }
        }
    }

    @Override
    public void startLogin(String email) {
        // The email argument is not used. The login screen receives all extras of the current
        // intent, is limited to this package, and reports back through onActivityResult.
        Intent loginIntent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_LOGIN");
        loginIntent.setPackage(getPackageName());
        loginIntent.putExtras(getIntent());
        startActivityForResult(loginIntent, 1);
    }

    @Override
    public void startRegister() {
        Intent regIntent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_REG");
        regIntent.putExtras(getIntent());
        regIntent.setPackage(getPackageName());
        startActivityForResult(regIntent, 2);
    }

    @Override
    public void skipLogin() {
        // Skip answers the request with key_skipped set to true instead of an account name and
        // type.
        setResult(RESULT_OK);
        AccountAuthenticatorResponse response = AccountSession
                .getAuthResponse();
        if (response != null) {
            Bundle result = new Bundle();
            result.putBoolean("key_skipped", true);
            response.onResult(result);
            AccountSession.setAuthResponse(null);
        }
        finish();
    }

    private void notifyAuthenticator(Account account) {
        AccountAuthenticatorResponse authResponse = AccountSession.getAuthResponse();
        if (authResponse != null) {
            // A non-null account produces a success bundle with its name and type; null produces
            // an ERROR_CODE_CANCELED error.
            if (account != null) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                authResponse.onResult(result);
            } else {
                authResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared after answering, so this activity sends each response at most one reply.
            AccountSession.setAuthResponse(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an account added elsewhere closes this screen with RESULT_OK.
        // finish() then cancels any response still pending.
        Account account = AccountHelper.findXiaomiAccount(this);
        if (account != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
