package miui.net.micloudrichmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import mifx.miui.net.CloudCoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class MiCloudRichMediaManagerTest {
    private static final Account ACCOUNT = new Account("42", "com.xiaomi");

    @Rule
    public MiCloudServer server = new MiCloudServer();
    private Context context;

    /**
     * Hands out a fresh token once the stale one is invalidated, as the account's authenticator does.
     */
    @Implements(AccountManager.class)
    public static class ShadowRenewingAccountManager extends ShadowAccountManager {
        @Implementation
        @Override
        protected void invalidateAuthToken(String accountType, String authToken) {
            super.invalidateAuthToken(accountType, authToken);
            setAuthToken(ACCOUNT, "micfile", "fresh,c2Vj");
            setAuthToken(ACCOUNT, "micloud", "fresh,c2Vj");
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server.cloud.sessions.put("fresh", "c2Vj");
        AccountManager.get(context).addAccountExplicitly(ACCOUNT, null, null);
    }

    @Test
    public void aFileGoesUpInChunksAndComesBackWholeOrFromWhereItBroke() throws Exception {
        AccountManager.get(context).setAuthToken(ACCOUNT, "micfile", "fresh,c2Vj");
        byte[] data = new byte[250000];
        new Random(7).nextBytes(data);
        MiCloudRichMediaManager manager = new MiCloudRichMediaManager(context, ACCOUNT);

        UploadResult uploaded = manager.upload(new UploadData(data, "mms", ".gz"));
        assertEquals(CloudCoder.getDataSha1Digest(data), uploaded.fileId);
        assertEquals(uploaded.fileId, manager.getFileId(new UploadData(data, "mms", ".gz")).fileId);

        server.breakNextDownloadAt = 100000;
        try {
            manager.download2(uploaded.fileId, "mms");
            fail("a broken download must fail");
        } catch (IOException expected) {
        }
        assertArrayEquals(data, manager.download2(uploaded.fileId, "mms"));
        assertEquals(Arrays.asList("", "bytes=100000-"), server.ranges);
    }

    @Test
    @Config(shadows = ShadowRenewingAccountManager.class)
    public void aStaleTokenIsRenewedAndTheCallRetriedOnce() throws Exception {
        AccountManager.get(context).setAuthToken(ACCOUNT, "micfile", "stale,c2Vj");
        MiCloudRichMediaManager manager = new MiCloudRichMediaManager(context, ACCOUNT);

        UploadResult uploaded = manager.upload(new UploadData(new byte[] {1, 2, 3}, "mms", ".gz"));
        assertArrayEquals(new byte[] {1, 2, 3}, server.richMedia.get(uploaded.fileId));
        assertEquals("fresh,c2Vj", AccountManager.get(context).peekAuthToken(ACCOUNT, "micfile"));
    }
}
