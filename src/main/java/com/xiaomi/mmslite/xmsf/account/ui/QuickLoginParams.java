/*
 * Holds one quick-login outcome in final fields: the activity, account info, auth token and error
 * code, plus captcha, error details and ticket where present.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

class QuickLoginParams {
    final QuickLoginActivity activity;
    final AccountInfo2 accountInfo;
    final String authToken;
    final String captcha;
    final MetaLoginData2 errorInfo;
    final String ticket;
    final int error;

    QuickLoginParams(QuickLoginActivity activity, AccountInfo2 accountInfo2, String auth, int error, String captcha, MetaLoginData2 errorInfo, String ticket) {
        this.activity = activity;
        this.accountInfo = accountInfo2;
        this.authToken = auth;
        this.error = error;
        this.captcha = captcha;
        this.errorInfo = errorInfo;
        this.ticket = ticket;
    }


    /**
     * For results without captcha, error details or ticket; those three fields are null.
     */
    QuickLoginParams(QuickLoginActivity activity, AccountInfo2 accountInfo2, String auth, int error) {
        this.activity = activity;
        this.accountInfo = accountInfo2;
        this.authToken = auth;
        this.error = error;
        this.captcha = null;
        this.errorInfo = null;
        this.ticket = null;
    }
}
