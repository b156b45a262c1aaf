package com.xiaomi.mmslite.xmsf.account.ui;

import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

/**
 * How the second login step ends: skipped, logged in, or sent back to the first step.
 */
interface LoginStepCallback {
    void onSkipLogin();

    void onLoginSuccess(AccountInfo2 accountInfo);

    void onRelogin();
}
