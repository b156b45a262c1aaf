package com.xiaomi.mmslite.xmsf.account.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.ShadowAccountAuthenticator;
import com.xiaomi.mmslite.xmsf.account.ShadowSyncManager;
import com.xiaomi.mmslite.xmsf.account.Sims;

import ixtavex.android.app.AlertDialogBase;

import mifx.miui.widget.SyncStatePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAccountAuthenticator.class, ShadowSyncManager.class})
public class MiCloudSettingsActivityTest {
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void findDeviceActivatesTheSimToTurnOnAndVerifiesToTurnOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sims.insert(app);
        Account account = ShadowAccountAuthenticator.signIn(app, server.addUser("fay@mail.example", "secret12"));
        ServiceController<ActivateService> cloudManager = Sims.bindCloudManager(app);
        ActivityController<MiCloudSettingsActivity> controller = Robolectric.buildActivity(MiCloudSettingsActivity.class).setup();
        MiCloudSettingsActivity activity = controller.get();
        MiCloudSettingsFragment settings = (MiCloudSettingsFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        SyncStatePreference findDevice = (SyncStatePreference) settings.findPreference("pref_find_device");

        shadowOf(app).clearStartedServices();
        findDevice.performClick(settings.getPreferenceScreen());
        Await.until("the SMS offer", () -> activity.getFragmentManager().findFragmentByTag("SendSMSProgress") != null);
        DialogFragment offer = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SendSMSProgress");
        ((AlertDialogBase) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cloudManager.withIntent(Await.service(app, ActivateService.class)).startCommand(0, 1);
        ServiceController<MiCloudTaskService> tasks = Robolectric.buildService(MiCloudTaskService.class,
                Await.service(app, MiCloudTaskService.class)).create().startCommand(0, 1);
        Sims.deliverSms(server, "13800000003");
        Await.until("find device on", () -> MiCloudTaskService.isFindDeviceEnabled(app, account) && !MiCloudTaskService.isBusy());
        AccountManager accounts = AccountManager.get(app);
        assertNotNull(accounts.getUserData(account, "extra_find_my_device_token"));
        // Back on the screen, the switch shows it on.
        controller.pause().resume();
        assertTrue(findDevice.isChecked() && findDevice.isEnabled());

        findDevice.performClick(settings.getPreferenceScreen());
        Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(verify.getBooleanExtra("verify_only", false));
        shadowOf(activity).receiveResult(verify, Activity.RESULT_OK, null);
        tasks.withIntent(Await.service(app, MiCloudTaskService.class)).startCommand(0, 2);
        Await.until("find device off", () -> !MiCloudTaskService.isFindDeviceEnabled(app, account));
        assertNull(accounts.getUserData(account, "extra_find_my_device_token"));
    }
}
