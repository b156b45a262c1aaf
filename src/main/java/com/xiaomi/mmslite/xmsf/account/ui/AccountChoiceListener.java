/*
 * Lets a welcome screen pass the user's login, register or skip choice on to its host.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

public interface AccountChoiceListener {
    void startLogin(String email);

    void startRegister();

    void skipLogin();
}
