/*
 * Immutable holder for the outcome of a login step, kept together with the host that started it.
 * The seven-argument and Map constructors fill extras and leave the service token, login data and
 * captcha null. The ten-argument constructor does the reverse and leaves extras null. So no
 * instance carries both extras and the service-token group.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.util.Map;

class LoginResult {
    final LoginFlowHost owner;
    final AccountInfo2 account;
    final int error;
    final boolean skipped;
    final String authToken;
    final String username;
    final String password;
    final String serviceToken;
    final MetaLoginData2 loginData;
    final String captcha;
    final Map<String, String> extras;

    LoginResult(LoginFlowHost owner, AccountInfo2 info, int error,
            boolean skipped, String authToken, String username,
            String password) {
        // The trailing null goes to extras, since the Map constructor is the only one with eight
        // parameters; every optional field therefore ends up null.
        this(owner, info, error, skipped, authToken, username, password, null);
    }

    LoginResult(LoginFlowHost owner, AccountInfo2 account, int error,
            boolean skipped, String authToken, String username,
            String password, String serviceToken, MetaLoginData2 loginData,
            String captcha) {
        this.owner = owner;
        this.account = account;
        this.error = error;
        this.skipped = skipped;
        this.authToken = authToken;
        this.username = username;
        this.password = password;
        this.serviceToken = serviceToken;
        this.loginData = loginData;
        this.captcha = captcha;
        this.extras = null;
    }

    LoginResult(LoginFlowHost owner, AccountInfo2 info, int error,
            boolean skipped, String authToken, String username,
            String password, Map<String, String> extras) {
        this.owner = owner;
        this.account = info;
        this.error = error;
        this.skipped = skipped;
        this.authToken = authToken;
        this.username = username;
        this.password = password;
        this.serviceToken = null;
        this.loginData = null;
        this.captcha = null;
        this.extras = extras;
    }
}
