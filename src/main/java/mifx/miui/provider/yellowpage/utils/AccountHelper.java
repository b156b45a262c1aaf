/*
 * Resolves the device account through the other AccountHelper and builds three things on it: a
 * presence check, a blocking auth-token fetch parsed into an ExtendedAuthToken, and invalidation
 * of such a token. Invalidation works on the token's plain string and then calls onComplete on
 * each LoadCallback in the shared listeners set, so listeners learn when a token from getAuthToken
 * has been discarded.
 */
package mifx.miui.provider.yellowpage.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.IOException;
import java.util.Set;

/**
 * Static helpers around the account returned by mifx.miui.account.AccountHelper.findXiaomiAccount;
 * when it is null, methods return null or false, or do nothing.
 */
public class AccountHelper {
    /**
     * Callbacks told about each invalidation; read only in invalidateToken, where a null set and
     * an empty set both mean no one is notified.
     */
    private static Set<LoadCallback> listeners;

    public static Account getAccount(Context context) {
        return mifx.miui.account.AccountHelper.findXiaomiAccount(context);
    }

    public static boolean hasAccount(Context context) {
        Account account = getAccount(context);
        return account != null;
    }

    /**
     * Passes notifyAuthFailure true with no options, callback or handler, then blocks on
     * getResult, so it must run off the main thread. Returns null when there is no account, when
     * the future or bundle is null, or when the fetch is cancelled, fails in the authenticator or
     * hits an I/O error; those exceptions are only printed.
     */
    public static ExtendedAuthToken getAuthToken(Context context, String authTokenType) {
        Bundle bundle;

        ExtendedAuthToken token = null;
        Account account = mifx.miui.account.AccountHelper.findXiaomiAccount(context);
        if (account != null) {
            AccountManager am = AccountManager.get(context);
            AccountManagerFuture<Bundle> future = am.getAuthToken(account, authTokenType, null, true, null, null);
            try {
                if (future != null) {
                    bundle = future.getResult();
                    if (bundle != null) {
                        token = ExtendedAuthToken.parse(future.getResult().getString("authtoken"));
                    } else {
                        YellowPageLog.debug("Account", "getAuthToken: future getResult is null");
                    }
                } else {
                    YellowPageLog.debug("Account", "getAuthToken: future is null");
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * Does nothing for a null token or when there is no account; otherwise invalidates the token's
     * plain form under the account's type, then notifies listeners.
     */
    public static void invalidateToken(Context context, ExtendedAuthToken token) {
        if (token != null) {
            Account account = getAccount(context);
            if (account != null) {
                YellowPageLog.debug("Account", "Invalid xiaomi account auth token");
                AccountManager.get(context).invalidateAuthToken(account.type, token.toPlain());
                if (listeners != null && listeners.size() > 0) {
                    for (LoadCallback callback : listeners) {
                        callback.onComplete();
                    }
                }
            }
        }
    }
}
