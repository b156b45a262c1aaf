package com.xiaomi.mmslite.xmsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountAuthenticatorTest {
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static class Response extends IAccountAuthenticatorResponse.Stub {
        Bundle result;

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

    @Test
    public void addsThroughWelcomeHandsOutTokensConfirmsAndRefusesUnverifiedRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(UnActivatedAccountAuthenticatorService.class).create().get()
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        Response added = new Response();
        authenticator.addAccount(added, "com.xiaomi", null, null, null);
        Intent welcome = added.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_WELCOME", welcome.getAction());

        AccountServer.User user = server.addUser("ann@mail.example", "secret12");
        AccountInfo2 login = CloudHelper.loginByPassword("ann@mail.example", "secret12", null, null, null, null);
        Account account = new Account(user.id, "com.xiaomi");
        AccountManager.get(app).addAccountExplicitly(account,
                ExtendedAuthToken.build(login.getPassToken(), login.getPsecurity()).toPlain(), null);

        Response token = new Response();
        authenticator.getAuthToken(token, account, "micloud", null);
        ExtendedAuthToken micloud = ExtendedAuthToken.parse(token.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(micloud.security, server.cloud.sessions.get(micloud.authToken));

        Bundle wrong = new Bundle();
        wrong.putString("password", "wrong123");
        Response refused = new Response();
        authenticator.confirmCredentials(refused, account, wrong);
        assertFalse(refused.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        Bundle right = new Bundle();
        right.putString("password", "secret12");
        Response confirmed = new Response();
        authenticator.confirmCredentials(confirmed, account, right);
        assertTrue(confirmed.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        Response removal = new Response();
        authenticator.getAccountRemovalAllowed(removal, account);
        assertFalse(removal.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
