package mifx.miui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import mifx.miui.net.exception.AuthenticationFailureException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        server.sessions.put("token", "c2VjdXJpdHk=");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deviceInfoGoesSignedToTheServerAndErrorRepliesRaise() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> info = Collections.<String, Object>singletonMap("capability", "sms,mms");

        assertTrue(CloudClient.updateDeviceInfo(context, "42", "token", "c2VjdXJpdHk=", info));
        JSONObject stored = server.stored.values().iterator().next();
        assertEquals("sms,mms", stored.getString("capability"));

        // A security other than the session's breaks the signature: refused, reported as false.
        assertFalse(CloudClient.updateDeviceInfo(context, "42", "token", "other", info));
        try {
            CloudClient.updateDeviceInfo(context, "42", "stale", "c2VjdXJpdHk=", info);
            fail("a token the server does not know must fail authentication");
        } catch (AuthenticationFailureException expected) {
        }
    }
}
