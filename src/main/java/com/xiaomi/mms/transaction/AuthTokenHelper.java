package com.xiaomi.mms.transaction;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.utils.log.LogHelper;

/**
 * The rich media ("micfile") auth token of the Xiaomi account that a SIM's Mi-talk user id
 * belongs to, through the account manager.
 */
public class AuthTokenHelper {
    private static final String TAG = "AuthTokenHelper";
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final String AUTH_TOKEN_TYPE = "micfile";

    /**
     * Blocks on the account manager, so it must not run on the main thread. Null when the slot has
     * no user id, the phone holds no account of that id, or no token is given.
     */
    public static ExtendedAuthToken getAuthToken(Context context, int simIndex) {
        Account account = findAccount(context, PushSession.getInstance(context).getUserId(simIndex));
        if (account == null) {
            return null;
        }
        try {
            return ExtendedAuthToken.parse(AccountManager.get(context).blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true));
        } catch (Exception e) {
            LogHelper.warn(TAG, "no auth token for sim " + simIndex, e);
            return null;
        }
    }

    /** Drops the cached token of the user, so that the next getAuthToken asks for a new one. */
    public static void invalidateAuthToken(Context context, String userId) {
        Account account = findAccount(context, userId);
        if (account == null) {
            return;
        }
        AccountManager manager = AccountManager.get(context);
        String token = manager.peekAuthToken(account, AUTH_TOKEN_TYPE);
        if (token != null) {
            manager.invalidateAuthToken(ACCOUNT_TYPE, token);
        }
    }

    private static Account findAccount(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (userId.equals(account.name)) {
                return account;
            }
        }
        return null;
    }
}
