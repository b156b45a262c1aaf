package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedCaptchaException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.io.IOException;

import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.InvalidResponseException;

/**
 * QuickLoginActivity's password step, and (through VerifyCodeTask) its code step. The result
 * goes back to the activity: on success the account's pass token and the service's token are
 * stored and handed to the authenticator's caller; a captcha or the code step are shown when the
 * server asks for them. Errors: 1 wrong password, 2 network, 3 server, 4 access denied, 5 unknown
 * user, 6 wrong code.
 */
class LoginTask2 extends AsyncTask<Void, Void, QuickLoginParams> {
    final QuickLoginActivity activity;
    private final String user;
    private final String password;
    private final String captcha;

    LoginTask2(QuickLoginActivity activity, String user, String password, String captcha) {
        this.activity = activity;
        this.user = user;
        this.password = password;
        this.captcha = captcha;
    }

    @Override
    protected QuickLoginParams doInBackground(Void... params) {
        try {
            AccountInfo2 info = login();
            return new QuickLoginParams(activity, info, info.getServiceToken() == null ? null
                    : ExtendedAuthToken.build(info.getServiceToken(), info.getSecurity()).toPlain(), 0);
        } catch (InvalidCredentialException e) {
            return new QuickLoginParams(activity, null, null, 1, e.getCaptchaUrl(), e.getMetaLoginData(), null);
        } catch (NeedCaptchaException e) {
            return new QuickLoginParams(activity, null, null, 1, e.getCaptchaUrl(), null, null);
        } catch (NeedVerificationException e) {
            return new QuickLoginParams(activity, null, null, 0, null, e.getMetaLoginData(), e.getStep1Token());
        } catch (IOException e) {
            return new QuickLoginParams(activity, null, null, 2);
        } catch (InvalidResponseException | AuthenticationFailureException e) {
            return new QuickLoginParams(activity, null, null, 3);
        } catch (AccessDeniedException e) {
            return new QuickLoginParams(activity, null, null, 4);
        } catch (InvalidUserNameException e) {
            return new QuickLoginParams(activity, null, null, 5);
        }
    }

    AccountInfo2 login() throws InvalidCredentialException, NeedCaptchaException, NeedVerificationException,
            IOException, InvalidResponseException, AuthenticationFailureException, AccessDeniedException,
            InvalidUserNameException {
        return CloudHelper.loginByPassword(user, password, captcha, activity.verifyToken, activity.mMetaLoginData,
                activity.serviceUrl);
    }

    @Override
    protected void onPostExecute(QuickLoginParams result) {
        if (result.accountInfo != null) {
            AccountManager accountManager = AccountManager.get(activity);
            AccountInfo2 info = result.accountInfo;
            accountManager.setPassword(activity.mAccount,
                    ExtendedAuthToken.build(info.getPassToken(), info.getPsecurity()).toPlain());
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, activity.mAccount.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, activity.mAccount.type);
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            if (!TextUtils.isEmpty(activity.serviceUrl) && result.authToken != null) {
                accountManager.setAuthToken(activity.mAccount, activity.serviceUrl, result.authToken);
                bundle.putString(AccountManager.KEY_AUTHTOKEN, result.authToken);
            }
            activity.returnResult(bundle);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        if (result.ticket != null) {
            activity.extraLoginData = result.errorInfo;
            activity.mStep1Token = result.ticket;
            activity.updateStepView();
            return;
        }
        if (result.error == 6) {
            activity.extraLoginData = result.errorInfo;
        } else if (result.errorInfo != null) {
            activity.mMetaLoginData = result.errorInfo;
        }
        if (result.captcha != null) {
            activity.setCaptchaUrl(result.captcha);
        }
        int[] messages = {0, R.string.wrong_password, R.string.error_network, R.string.error_server,
                R.string.access_denied, R.string.no_such_user, R.string.wrong_vcode};
        Toast.makeText(activity, messages[result.error], Toast.LENGTH_SHORT).show();
    }
}
