package com.xiaomi.mmslite.xmsf.account.ui;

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
 * QuickLoginActivity's code step: the verification code with the step-one token, its result
 * handled as the password step's. A refused code is error 6.
 */
class VerifyCodeTask extends LoginTask2 {
    private final String user;
    private final String vcode;
    private final boolean trust;

    VerifyCodeTask(QuickLoginActivity activity, String user, String vcode, boolean trust) {
        super(activity, user, null, null);
        this.user = user;
        this.vcode = vcode;
        this.trust = trust;
    }

    @Override
    protected QuickLoginParams doInBackground(Void... params) {
        QuickLoginParams result = super.doInBackground(params);
        return result.error == 1 ? new QuickLoginParams(activity, null, null, 6, null, result.errorInfo, null) : result;
    }

    @Override
    AccountInfo2 login() throws InvalidCredentialException, NeedVerificationException, IOException,
            InvalidResponseException, AuthenticationFailureException, AccessDeniedException, InvalidUserNameException {
        return CloudHelper.loginByVerifyCode(user, vcode, activity.extraLoginData, trust, activity.mStep1Token,
                activity.serviceUrl);
    }
}
