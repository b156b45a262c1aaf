/*
 * Authenticates the com.xiaomi account type for the system account manager. Adding an account is
 * refused with error 8 while an unactivated account exists; otherwise it returns the existing
 * activated account or hands back a welcome-screen intent. Auth tokens come from a login with the
 * stored pass token, or else with the session's service token, and are cached as a combined
 * token-and-security string. Login failures become error bundles or a quick-login intent built by
 * putQuickLoginIntent. Credential confirmation logs in with a supplied password, and account
 * removal is refused unless the session is logged in.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedCaptchaException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;
import com.xiaomi.mmslite.xmsf.account.model.AccountSession;
import com.xiaomi.mmslite.xmsf.account.ui.QuickLoginActivity;

import java.io.IOException;

import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.InvalidResponseException;

public class XiaomiAccountAuthenticator extends AbstractAccountAuthenticator {
  private Context mContext;

  public XiaomiAccountAuthenticator(Context context) {
    super(context);
    this.mContext = context;
  }

  @Override
  public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
      String serviceId, String[] requireFeatures, Bundle options) {
    Log.v("MiCloudAuthenticator", "addAccount " + accountType);
    final AccountManager accountManager = AccountManager.get(this.mContext);
    final Account accounts[] = accountManager
        .getAccountsByType("com.xiaomi");

    Bundle bundle;
    // Only the first account of the type is inspected. A missing extra_account_activated value
    // parses as false, so that account counts as unactivated.
    if ((accounts.length > 0) && (!Boolean.parseBoolean(
        accountManager.getUserData(accounts[0], "extra_account_activated")))) {
      bundle = new Bundle();
      bundle.putInt(AccountManager.KEY_ERROR_CODE, 8);
      bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "unactivated Xiaomi account found");
    } else {
      Account account;
      // Queried again. Here the test can pass only for an activated first account, because the
      // unactivated case already returned error 8.
      Account[] xiaomi_accounts = accountManager
          .getAccountsByType("com.xiaomi");
      Bundle result = new Bundle();
      if ((xiaomi_accounts.length > 0) && (Boolean.parseBoolean(
          accountManager.getUserData(xiaomi_accounts[0], "extra_account_activated"))))
            {
        Log.d("MiCloudAuthenticator", "a xiaomi account already exists");

        account = xiaomi_accounts[0];
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
      } else {
        // A null or empty service id falls back to micloud, which the welcome intent carries as
        // extra_service_url.
        if (TextUtils.isEmpty(serviceId)) {
          Log.w("MiCloudAuthenticator",
              "no service id contained, use micloud");

          serviceId = "micloud";
        }
        result.putParcelable(AccountManager.KEY_INTENT,
            createWelcomeIntent(serviceId, response, options));
      }

      bundle = result;
    }

    return bundle;
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
      Bundle option)
      throws NetworkErrorException {
    Bundle result = new Bundle();

    // With no password option, the user is sent to the quick-login screen in verify-only mode.
    if ((option == null) || (!option.containsKey("password"))) {
      putQuickLoginIntent(result, response, null, null, null, null, true);
    } else {
      String accountName = account.name;
      String password = option.getString("password");
      String captchaCode = option.getString("captcha_code");
      String captchaToken = option.getString("captcha_ick");
      AccountInfo2 accountInfo2 = null;
      String captchaUrl = null;
      // Most failures are only printed, leaving accountInfo2 null so the boolean result is false;
      // only an IOException propagates, as a network error.
      try {
        accountInfo2 = (CloudHelper.loginByPassword(accountName, password, captchaCode,
            captchaToken, null, null));
      } catch (IOException err) {
        throw new NetworkErrorException("IO exception when sending request to passport server", err);
      } catch (InvalidResponseException err) {
        err.printStackTrace();
      } catch (InvalidCredentialException err) {
        captchaUrl = err.getCaptchaUrl();
        err.printStackTrace();
      } catch (AccessDeniedException err) {
        err.printStackTrace();
      } catch (AuthenticationFailureException err) {
        err.printStackTrace();
      } catch (NeedVerificationException err) {
        // A required verification step still counts as confirmed, because this placeholder makes
        // the boolean result true.
        accountInfo2 = new AccountInfo2(accountName, null, null);
      } catch (NeedCaptchaException err) {
        captchaUrl = err.getCaptchaUrl();
        err.printStackTrace();
      } catch (InvalidUserNameException err) {
        err.printStackTrace();
      }
      result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
      result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, accountInfo2 != null);
      // Holds the captcha url from an invalid-credential or need-captcha failure, and null
      // otherwise.
      result.putString("captcha_url", captchaUrl);
    }
    return result;
  }

  @Override
  public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse,
      String s) {
    return null;
  }

  @Override
  public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
      throws NetworkErrorException {
    // Removal is refused while the session login flag is unset; otherwise the framework default
    // decides.
    if (!AccountSession.isLoginFlag()) {
      Log.w("MiCloudAuthenticator", "user is not verified, remove account action refused");
      Bundle result = new Bundle();
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
      return result;
    }
    return super.getAccountRemovalAllowed(response, account);
  }

  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
      String authTokenType, Bundle options)
      throws NetworkErrorException {
    Log.d("MiCloudAuthenticator", "getting AuthToken, type:" + authTokenType);
    if (TextUtils.isEmpty(authTokenType)) {
      Log.w("MiCloudAuthenticator",
          "getting auth token, but no service url contained, use micloud");
      authTokenType = "micloud";
    }

    AccountManager accountManager = AccountManager.get(this.mContext);
    // The stored password holds the pass token, either plain or in the extended form together with
    // its security value.
    String passTokenWithSec = accountManager.getPassword(account);
    String serviceToken = AccountSession.getServiceToken();
    Bundle result = new Bundle();

    if ((TextUtils.isEmpty(passTokenWithSec)) && (TextUtils.isEmpty(serviceToken))) {
      putQuickLoginIntent(result, response, authTokenType, null, null, null, false);
    } else {
      // When parsing yields null, the raw stored string is used as the pass token.
      ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(passTokenWithSec);
      AccountInfo2 accountInfo2 = null;
      String passToken = passTokenWithSec;
      if (extendedAuthToken != null) {
        passToken = extendedAuthToken.authToken;
      }
      try {
        // The service-token path runs only when no password is stored at all. The session's
        // service token is then sent in the password slot and cleared once the login returns.
        if (passToken != null) {
          accountInfo2 = CloudHelper.loginByPassToken(account.name, passToken, authTokenType);
        } else {
          accountInfo2 = CloudHelper.loginByPassword(account.name, serviceToken, null, null, null,
              authTokenType);

          AccountSession.setServiceToken(null);
        }

        // The cached auth token and the returned KEY_AUTHTOKEN are the same plain form of service
        // token plus security.
        ExtendedAuthToken outputToken = ExtendedAuthToken.build(accountInfo2.getServiceToken(),
            accountInfo2.getSecurity());

        String outputTokenStr = outputToken.toPlain();
        accountManager.setAuthToken(account, authTokenType, outputTokenStr);
        // After a service-token login, the new pass token and its security are saved as the
        // account password, so later calls take the pass-token path.
        if ((passToken == null) && (serviceToken != null)) {
          ExtendedAuthToken passTokenOutput = ExtendedAuthToken.build(accountInfo2.getPassToken(),
              accountInfo2.getPsecurity());

          String passTokenOutputStr = passTokenOutput.toPlain();

          accountManager.setPassword(account, passTokenOutputStr);
        }
        result.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo2.getUserId());

        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");

        result.putString(AccountManager.KEY_AUTHTOKEN, outputTokenStr);
      } catch (IOException e) {
        Log.w("MiCloudAuthenticator", "io exception when getting service token", e);
        LoginResultReporter.report(this.mContext, false, "io exception", e);
        throw new NetworkErrorException("error when getting service token");
      } catch (InvalidResponseException e) {
        Log.w("MiCloudAuthenticator", "invalid response received when getting service token", e);

        LoginResultReporter.report(this.mContext, false, "invalid response", e);
        result.putInt(AccountManager.KEY_ERROR_CODE, 5);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid response from server");
      } catch (InvalidCredentialException e) {
        Log.w("MiCloudAuthenticator", "invalid credential, passToken is invalid", e);
        // Clearing the stored pass token means that a later call with no session token goes
        // straight to quick login.
        accountManager.clearPassword(account);
        putQuickLoginIntent(result, response, authTokenType, e.getCaptchaUrl(), null, null, false);

        LoginResultReporter.report(this.mContext, false, "invalid pwd", e);
      } catch (AccessDeniedException e) {
        Log.w("MiCloudAuthenticator", "access denied", e);
        accountManager.clearPassword(account);
        // This bundle carries both a quick-login intent and error code 5.
        putQuickLoginIntent(result, response, authTokenType, null, null, null, false);

        result.putInt(AccountManager.KEY_ERROR_CODE, 5);

        result.putString(AccountManager.KEY_ERROR_MESSAGE, "access denied");

        LoginResultReporter.report(this.mContext, false, "access denied", null);
      } catch (AuthenticationFailureException e) {
        Log.w("MiCloudAuthenticator", "auth failure", e);
        result.putInt(AccountManager.KEY_ERROR_CODE, 5);

        result.putString(AccountManager.KEY_ERROR_MESSAGE, "auth failure");

        LoginResultReporter.report(this.mContext, false, "auth failure", null);
      } catch (NeedVerificationException e) {
        Log.w("MiCloudAuthenticator", "need verficiation code", e);
        putQuickLoginIntent(result, response, authTokenType, null, e.getStep1Token(),
            e.getMetaLoginData(), false);

        LoginResultReporter.report(this.mContext, false, "invalid vcode", e);
      } catch (NeedCaptchaException e) {
        Log.w("MiCloudAuthenticator", "need captcha", e);
        putQuickLoginIntent(result, response, authTokenType, e.getCaptchaUrl(), null, null, false);

        LoginResultReporter.report(this.mContext, false, "invalid captcha", e);
      } catch (InvalidUserNameException e) {
        LoginResultReporter.report(this.mContext, false, "unexpected invalid username", e);
        Log.e("MiCloudAuthenticator", "no such a user", e);
      }
    }

    Log.v("MiCloudAuthenticator", "resBundle is " + result);
    return result;
  }

  @Override
  public String getAuthTokenLabel(String authTokenType) {
    return null;
  }

  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
      String[] features) {
    return null;
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
      String authTokenType, Bundle options) {
    throw new UnsupportedOperationException("updateCredentials not supported");
  }

  /**
   * Fills result with an intent for QuickLoginActivity that carries the caller's response, so the
   * activity can answer the original request. verify_only marks a credential check. The sign, qs
   * and callback extras are added only when verification metadata is present.
   */
  private void putQuickLoginIntent(Bundle result, AccountAuthenticatorResponse response,
      String serviceId, String captchaUrl, String step1Token,
      MetaLoginData2 mataLoginData, boolean confirmCredential) {
    final Intent intent = new Intent(this.mContext, QuickLoginActivity.class);
    intent.putExtra("accountAuthenticatorResponse", response);
    intent.putExtra("extra_service_url", serviceId);
    intent.putExtra("extra_captcha_url", captchaUrl);
    intent.putExtra("extra_step1_token", step1Token);
    intent.putExtra("verify_only", confirmCredential);
    if (mataLoginData != null) {
      intent.putExtra("extra_sign", mataLoginData.sign);
      intent.putExtra("extra_qs", mataLoginData.qs);
      intent.putExtra("extra_callback", mataLoginData.callback);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    result.putParcelable(AccountManager.KEY_INTENT, intent);
  }

  /**
   * Builds a package-limited intent for the welcome action. The caller's options are copied in as
   * extras after extra_clear_when_reset is read; that flag defaults to true, which adds
   * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET. Removing the key changes the caller's options bundle.
   */
  private Intent createWelcomeIntent(String serviceId, AccountAuthenticatorResponse response,
      Bundle options) {
    final Intent welcomeIntent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_WELCOME");
    welcomeIntent.setPackage(this.mContext.getPackageName());

    welcomeIntent.putExtra("extra_service_url", serviceId);
    welcomeIntent.putExtra("accountAuthenticatorResponse", response);

    if (options != null) {
      boolean clearWhenReset = options
          .getBoolean("extra_clear_when_reset", true);
      if (clearWhenReset) {
        welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      }

      options.remove("extra_clear_when_reset");
      welcomeIntent.putExtras(options);
    }

    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    return welcomeIntent;
  }
}
