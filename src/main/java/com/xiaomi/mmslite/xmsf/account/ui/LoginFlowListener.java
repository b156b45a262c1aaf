/*
 * Callbacks a login flow reports through: the login result, account details and tokens, finish,
 * back, and a titled message.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

public interface LoginFlowListener {
    void onLoginResult(AccountInfo2 accountInfo);
    void onAccountInfo(String masterToken, String userName, String phoneMask, String emailMask, String servicePasswd, String serviceUrl, String email);
    void onFinish();
    void onBack();
    void onMessage(String title, String message);
}
