package com.xiaomi.mmslite.xmsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountAuthenticatorTest {
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void addsThroughWelcomeHandsOutTokensConfirmsAndRefusesUnverifiedRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IAccountAuthenticator authenticator = ShadowAccountAuthenticator.bind(app);

        ShadowAccountAuthenticator.Response added = new ShadowAccountAuthenticator.Response();
        authenticator.addAccount(added, "com.xiaomi", null, null, null);
        Intent welcome = added.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_WELCOME", welcome.getAction());

        AccountServer.User user = server.get().addUser("ann@mail.example", "secret12");
        AccountInfo2 login = CloudHelper.loginByPassword("ann@mail.example", "secret12", null, null, null, null);
        Account account = new Account(user.id, "com.xiaomi");
        AccountManager.get(app).addAccountExplicitly(account,
                ExtendedAuthToken.build(login.getPassToken(), login.getPsecurity()).toPlain(), null);

        ShadowAccountAuthenticator.Response token = new ShadowAccountAuthenticator.Response();
        authenticator.getAuthToken(token, account, "micloud", null);
        ExtendedAuthToken micloud = ExtendedAuthToken.parse(token.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(micloud.security, server.get().cloud.sessions.get(micloud.authToken));

        Bundle wrong = new Bundle();
        wrong.putString("password", "wrong123");
        ShadowAccountAuthenticator.Response refused = new ShadowAccountAuthenticator.Response();
        authenticator.confirmCredentials(refused, account, wrong);
        assertFalse(refused.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        Bundle right = new Bundle();
        right.putString("password", "secret12");
        ShadowAccountAuthenticator.Response confirmed = new ShadowAccountAuthenticator.Response();
        authenticator.confirmCredentials(confirmed, account, right);
        assertTrue(confirmed.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        ShadowAccountAuthenticator.Response removal = new ShadowAccountAuthenticator.Response();
        authenticator.getAccountRemovalAllowed(removal, account);
        assertFalse(removal.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
