package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.AsyncTask;

import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidUserNameException;
import com.xiaomi.mmslite.xmsf.account.exception.NeedVerificationException;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.io.IOException;

import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.InvalidResponseException;

/**
 * The second login step: the code sent to the phone. Errors: 1 unknown user and 6 a new code
 * asked for (both start over), 2 network, 3 server, 4 access denied, 5 wrong code.
 */
class LoginTask extends AsyncTask<String, Void, RegisterResult> {
    private final LoginVcodeFragment fragment;
    private final String vcode;
    private final boolean trust;

    LoginTask(LoginVcodeFragment fragment, String vcode, boolean trust) {
        this.fragment = fragment;
        this.vcode = vcode;
        this.trust = trust;
    }

    @Override
    protected void onPreExecute() {
        fragment.setInputsEnabled(false);
    }

    @Override
    protected RegisterResult doInBackground(String... params) {
        int error;
        try {
            AccountInfo2 info = CloudHelper.loginByVerifyCode(fragment.mUserName, vcode, fragment.mMetaLoginData,
                    trust, fragment.mStep1Token, fragment.serviceUrl);
            return new RegisterResult(fragment, info, 0, CloudHelper.buildLoginExtras(info, fragment.serviceUrl));
        } catch (InvalidUserNameException e) {
            error = 1;
        } catch (IOException e) {
            error = 2;
        } catch (InvalidResponseException | AuthenticationFailureException e) {
            error = 3;
        } catch (AccessDeniedException e) {
            error = 4;
        } catch (InvalidCredentialException e) {
            error = 5;
        } catch (NeedVerificationException e) {
            error = 6;
        }
        return new RegisterResult(fragment, null, error);
    }

    @Override
    protected void onPostExecute(RegisterResult result) {
        fragment.handleLoginResult(result);
    }
}
