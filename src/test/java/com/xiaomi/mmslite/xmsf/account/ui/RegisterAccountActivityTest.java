package com.xiaomi.mmslite.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Activity;
import android.telephony.SmsManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.Sims;

import ixtavex.android.app.AlertDialogBase;

import mifx.miui.account.AccountHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest {
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void registersByEmailAndActivatesOnceTheMailIsOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class,
                new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_REG")).setup().get();
        ((RadioGroup) activity.findViewById(R.id.account_types)).check(R.id.reg_type_email);
        activity.findViewById(R.id.btn_next).performClick();
        Await.until("the email step", () -> activity.findViewById(R.id.email) != null);
        ((EditText) activity.findViewById(R.id.email)).setText("dan@mail.example");
        activity.findViewById(R.id.btn_next).performClick();
        Await.until("the password step", () -> activity.findViewById(R.id.ev_password) != null);
        ((EditText) activity.findViewById(R.id.ev_password)).setText("secret12");
        ((EditText) activity.findViewById(R.id.ev_password_confirm)).setText("secret12");
        activity.findViewById(R.id.btn_next).performClick();
        Await.until("the activation query", () -> shadowOf(app).peekNextStartedService() != null);
        AccountManager accounts = AccountManager.get(app);
        Account registered = accounts.getAccountsByType("com.xiaomi")[0];
        assertEquals("reg_email", accounts.getUserData(registered, "reg_type"));

        // Until the mail is opened the login is refused and the query is tried again later.
        ServiceController<MiCloudTaskService> service = Robolectric.buildService(MiCloudTaskService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Await.until("the retry", () -> alarms.peekNextScheduledAlarm() != null);
        assertEquals("0", accounts.getUserData(registered, "roll_seq"));
        assertNull(AccountHelper.findXiaomiAccount(app));

        server.get().openActivationMail("dan@mail.example");
        service.withIntent(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 2);
        Await.until("the activation", () -> Sims.broadcast(app, "com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_ACTIVATED") != null);
        assertEquals("dan@mail.example", server.get().users.get(AccountHelper.findXiaomiAccount(app).name).email);
    }

    @Test
    public void registersByPhoneThroughTheSmsAndActivates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sims.insert(app);
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class,
                new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_REG")).setup().get();
        activity.findViewById(R.id.btn_next).performClick();
        Await.until("the password step", () -> activity.findViewById(R.id.ev_password) != null);
        ((EditText) activity.findViewById(R.id.ev_password)).setText("secret12");
        ((EditText) activity.findViewById(R.id.ev_password_confirm)).setText("secret12");
        activity.findViewById(R.id.btn_next).performClick();
        Await.until("the SMS offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialogBase);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Await.until("the SMS", () -> sms.getLastSentTextMessageParams() != null);
        server.get().deliverSms("13800000002", sms.getLastSentTextMessageParams().getText());
        sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        Await.until("the activation query", () -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(MiCloudTaskService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        Await.until("the activation", () -> AccountHelper.findXiaomiAccount(app) != null);
        assertEquals("13800000002", server.get().users.get(AccountHelper.findXiaomiAccount(app).name).phone);
    }
}
