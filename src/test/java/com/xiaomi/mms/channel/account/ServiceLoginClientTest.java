package com.xiaomi.mms.channel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.exception.InvalidCredentialException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoginClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void aPassTokenGivesServiceCredentialsAndAWrongOneIsRefused() throws Exception {
        AccountServer.User user = server.get().addUser("a@example.com", "secret");
        Credentials credentials = new ServiceLoginClient(app).loginByPassToken(user.id, user.passToken);
        assertEquals(user.id, credentials.miliaoId);
        assertEquals(credentials.security, server.get().cloud.sessions.get(credentials.serviceToken));
        try {
            new ServiceLoginClient(app).loginByPassToken(user.id, "stale");
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof InvalidCredentialException);
        }
    }
}
