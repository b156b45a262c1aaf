package mifx.miui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import mifx.miui.net.exception.NoActivateAccountException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerCallTest {
    /** Answers as the app's ActivateService does: a status for SIM 0, no account for credentials. */
    static class Service extends CloudManagerServiceStub {
        @Override public void getAuthState(int sim, ServiceCallback cb) throws RemoteException {
            Bundle result = new Bundle();
            result.putInt("activate_status", sim == 0 ? 2 : 3);
            cb.onResult(result);
        }
        @Override public void getUserSecurity(ServiceCallback cb) throws RemoteException {
            cb.onError(3, "no Xiaomi account");
        }
        @Override public void getServiceToken(int uid, ServiceCallback cb) {}
        @Override public void getUserId(int uid, ServiceCallback cb) {}
        @Override public void checkUser(String user, String password, String region, ServiceCallback cb) {}
        @Override public void getSecurityInfo(int uid, ServiceCallback cb) {}
        @Override public void getAccountInfo(int uid, ServiceCallback cb) {}
        @Override public void getLoginStatus(int uid, ServiceCallback cb) {}
        @Override public void getSessionInfo(int uid, ServiceCallback cb) {}
        @Override public void getAccessToken(String appId, ServiceCallback cb) {}
        @Override public void getFindDeviceToken(int uid, ServiceCallback cb) {}
        @Override public void getSimAuthToken(int uid, String key, ServiceCallback cb) {}
        @Override public void getXmsfFeedback(ServiceCallback cb) {}
        @Override public void invalidateAccessToken(String appId, String token, ServiceCallback cb) {}
        @Override public void invalidateUserSecurity(String user, String token, ServiceCallback cb) {}
    }

    @Test
    public void activationCallsBindTheCloudManagerAndItsErrorsRaise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.xiaomi.mmslite.xmsf.account.ActivateService"), new Service());
        CloudClient client = CloudClient.getInstance(app);

        ResultFuture2<Bundle> status = client.getActivateInfo(0);
        ResultFuture2<Bundle> credentials = client.getUserCredentialsResult();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, status.getResult(1, TimeUnit.SECONDS).getInt("activate_status"));
        try {
            credentials.getResult(1, TimeUnit.SECONDS);
            fail("error 3 means no activated account");
        } catch (NoActivateAccountException expected) {
        }
    }
}
