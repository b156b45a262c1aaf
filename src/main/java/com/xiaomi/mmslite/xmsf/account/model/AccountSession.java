/*
 * Keeps one process-wide session, created in the static initializer, that holds the account
 * authenticator response, a service token and a login flag. Every static getter and setter goes
 * through getInstance, so all callers share these values until they are overwritten.
 */
package com.xiaomi.mmslite.xmsf.account.model;

import android.accounts.AccountAuthenticatorResponse;

public class AccountSession {
    private static AccountSession INSTANCE;
    private AccountAuthenticatorResponse authResponse;
    /**
     * The login flag and service token are volatile, so a write on one thread is seen by reads on
     * other threads without further locking.
     */
    private volatile boolean loginFlag;
    private volatile String serviceToken;

    static {
        INSTANCE = new AccountSession();
    }

    public static synchronized AccountSession getInstance() {
        AccountSession accountSession;
        synchronized (AccountSession.class) {
            accountSession = INSTANCE;
        }
        return accountSession;
    }

    private AccountSession() {
    }

    public static void setAuthResponse(AccountAuthenticatorResponse authResponse) {
        getInstance().authResponse = authResponse;
    }

    public static AccountAuthenticatorResponse getAuthResponse() {
        return getInstance().authResponse;
    }

    public static void setServiceToken(String serviceToken) {
        getInstance().serviceToken = serviceToken;
    }

    public static String getServiceToken() {
        return getInstance().serviceToken;
    }

    public static void setLoginFlag(boolean loginFlag) {
        getInstance().loginFlag = loginFlag;
    }

    public static boolean isLoginFlag() {
        return getInstance().loginFlag;
    }
}
