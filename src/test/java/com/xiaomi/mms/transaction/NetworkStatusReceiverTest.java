package com.xiaomi.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.xiaomi.push.service.XMPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent pushServiceStartedOnNetworkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setClass(app, NetworkStatusReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(XMPushService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aNetworkChangeWakesThePushServiceOnlyForAnActivatedAccount() {
        assertNull(pushServiceStartedOnNetworkChange());

        Account account = new Account("42", "com.xiaomi");
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(account);
        am.setUserData(account, "extra_account_activated", "true");
        assertEquals("com.xiaomi.push.network_status_changed", pushServiceStartedOnNetworkChange().getAction());
    }
}
