package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAccountManager;

import static org.robolectric.Shadows.shadowOf;

import stub.server.AccountServer;

/**
 * The system's account manager asks the account type's authenticator for a token it does not
 * hold; Robolectric's hands out only tokens set beforehand. signIn binds the app's
 * authenticator as the system would and adds the user's account as a login does.
 */
@Implements(AccountManager.class)
public class ShadowAccountAuthenticator extends ShadowAccountManager {
    private static IAccountAuthenticator authenticator;

    /**
     * The authenticator's answer to one call.
     */
    public static class Response extends IAccountAuthenticatorResponse.Stub {
        public Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        }
    }

    public static IAccountAuthenticator bind(Application app) {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(UnActivatedAccountAuthenticatorService.class).create().get()
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        return authenticator;
    }

    public static Account signIn(Application app, AccountServer.User user) throws Exception {
        bind(app);
        AccountInfo2 login = CloudHelper.loginByPassword(user.id, user.password, null, null, null, null);
        Account account = new Account(user.id, "com.xiaomi");
        AccountUtils.addXiaomiAccount(app, account,
                ExtendedAuthToken.build(login.getPassToken(), login.getPsecurity()).toPlain(), new Bundle());
        return account;
    }

    @Implementation
    @Override
    protected String blockingGetAuthToken(Account account, String type, boolean notifyAuthFailure) {
        String token = super.blockingGetAuthToken(account, type, notifyAuthFailure);
        if (token != null || authenticator == null) {
            return token;
        }
        Response response = new Response();
        try {
            authenticator.getAuthToken(response, account, type, null);
        } catch (RemoteException e) {
            return null;
        }
        token = response.result == null ? null : response.result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token != null) {
            setAuthToken(account, type, token);
        }
        return token;
    }

    @Resetter
    public static void reset() {
        authenticator = null;
        ShadowAccountManager.reset();
    }
}
