package com.xiaomi.mmslite.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.miui.mmslite.R;

import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.ShadowAccountAuthenticator;
import com.xiaomi.mmslite.xmsf.account.ShadowSyncManager;
import com.xiaomi.mmslite.xmsf.account.Sims;

import ixtavex.android.app.AlertDialogBase;

import mifx.miui.widget.SyncStatePreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAccountAuthenticator.class, ShadowSyncManager.class})
public class MiCloudSettingsActivityTest {
    private static final Uri SMS = Uri.parse("content://com.xiaomi.mms.providers.SmsProvider");

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void findDeviceActivatesTheSimToTurnOnAndVerifiesToTurnOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sims.insert(app);
        Account account = ShadowAccountAuthenticator.signIn(app, server.get().addUser("fay@mail.example", "secret12"));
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
        Sims.deliverSms(server.get(), "13800000003");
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

    @Test
    public void syncSwitchesAndDeletingTheAccountAfterVerificationWipingTheMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ShadowAccountAuthenticator.signIn(app, server.get().addUser("hal@mail.example", "secret12"));
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "hello");
        app.getContentResolver().insert(SMS, sms);
        ContentResolver.setMasterSyncAutomatically(true);
        MiCloudSettingsActivity activity = Robolectric.buildActivity(MiCloudSettingsActivity.class).setup().get();
        MiCloudSettingsFragment settings = (MiCloudSettingsFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        settings.findPreference("sync_enable").performClick(settings.getPreferenceScreen());
        settings.findPreference("wifi_only").performClick(settings.getPreferenceScreen());
        Await.until("sync off", () -> !ContentResolver.getMasterSyncAutomatically());
        Await.until("Wi-Fi only", () -> Settings.System.getInt(app.getContentResolver(), "sync_on_wifi_only", 0) == 1);

        activity.findViewById(R.id.btn_delete_account).performClick();
        Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(verify.getBooleanExtra("verify_only", false));
        shadowOf(activity).receiveResult(verify, Activity.RESULT_OK, null);
        Intent alert = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<RemoveAccountAlertActivity> removal = Robolectric.buildActivity(RemoveAccountAlertActivity.class, alert).setup();
        removal.get().findViewById(R.id.btn_wipe_data).performClick();
        // The message not yet in the cloud is named before it goes.
        Await.until("the wipe warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialogBase);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the wipe choice", () -> removal.get().isFinishing());
        shadowOf(activity).receiveResult(alert, Activity.RESULT_OK, shadowOf(removal.get()).getResultIntent());
        Await.until("the removal", () -> activity.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.xiaomi").length);
        Await.until("the wipe", () -> {
            try (Cursor left = app.getContentResolver().query(SMS, null, null, null, null)) {
                return left.getCount() == 0;
            }
        });
    }
}
