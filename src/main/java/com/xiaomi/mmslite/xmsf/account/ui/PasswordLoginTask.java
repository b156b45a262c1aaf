package com.xiaomi.mmslite.xmsf.account.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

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
 * The first login step's request. A LoginResult with the account (and its login extras) on
 * success; else the error (1 wrong password, 2 network, 3 server, 4 access denied, 5 unknown
 * user, 6 captcha needed), the fresh meta login data, and the step-one token when the code step
 * comes next. A captcha the server asks for is fetched at once.
 */
class PasswordLoginTask extends AsyncTask<Void, Void, LoginResult> {
    private final LoginFlowHost host;
    private final String user;
    private final String password;
    private final String captcha;
    private final String serviceUrl;
    private Pair<Bitmap, String> captchaImage;

    PasswordLoginTask(LoginFlowHost host, String user, String password, String captcha, String serviceUrl) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.captcha = captcha;
        this.serviceUrl = serviceUrl;
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        int error;
        try {
            AccountInfo2 info = CloudHelper.loginByPassword(user, password, captcha, host.captchaIck,
                    host.metaLoginData, serviceUrl);
            return new LoginResult(host, info, 0, false, null, user, password,
                    CloudHelper.buildLoginExtras(info, serviceUrl));
        } catch (InvalidCredentialException e) {
            fetchCaptcha(e.getCaptchaUrl());
            return new LoginResult(host, null, 1, false, null, user, password, null, e.getMetaLoginData(),
                    e.getCaptchaUrl());
        } catch (NeedCaptchaException e) {
            fetchCaptcha(e.getCaptchaUrl());
            return new LoginResult(host, null, 6, false, null, user, password, null, null, e.getCaptchaUrl());
        } catch (NeedVerificationException e) {
            return new LoginResult(host, null, 0, false, null, user, password, e.getStep1Token(),
                    e.getMetaLoginData(), null);
        } catch (IOException e) {
            error = 2;
        } catch (InvalidResponseException | AuthenticationFailureException e) {
            error = 3;
        } catch (AccessDeniedException e) {
            error = 4;
        } catch (InvalidUserNameException e) {
            error = 5;
        }
        return new LoginResult(host, null, error, false, null, user, password);
    }

    private void fetchCaptcha(String captchaUrl) {
        if (captchaUrl != null) {
            captchaImage = CloudHelper.getCaptchaImage(captchaUrl);
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        host.handleLoginResult(result, captchaImage);
    }
}
