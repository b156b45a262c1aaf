package com.xiaomi.mms.transaction;

/**
 * The system's Xiaomi account as the app signs in with it: the user id and its pass token.
 */
public class MiuiAccount {
    public final String userId;
    public final String passToken;

    public MiuiAccount(String userId, String passToken) {
        this.userId = userId;
        this.passToken = passToken;
    }
}
