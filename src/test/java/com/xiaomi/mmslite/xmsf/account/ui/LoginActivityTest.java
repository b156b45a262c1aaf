package com.xiaomi.mmslite.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.Await;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mifx.miui.account.AccountHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private static void login(Activity activity, String user, String password, String captcha) throws Exception {
        ((EditText) activity.findViewById(R.id.user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        if (captcha != null) {
            ((EditText) activity.findViewById(R.id.captcha_code)).setText(captcha);
        }
        View button = activity.findViewById(R.id.btn_login);
        button.performClick();
        Await.until("the login", () -> button.isEnabled());
    }

    @Test
    public void welcomeLeadsToLoginThroughCaptchaAndTheCodeStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.User user = server.get().addUser("bob@mail.example", "secret12");
        user.twoStep = true;

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_WELCOME")).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_LOGIN", loginIntent.getAction());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        LoginActivity login = controller.get();
        TextView status = (TextView) login.findViewById(R.id.tv_status);

        login(login, "nobody@mail.example", "secret12", null);
        assertEquals("No such account", status.getText().toString());
        for (int i = 0; i < 3; i++) {
            login(login, "bob@mail.example", "wrong123", null);
            assertEquals("Wrong password", status.getText().toString());
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_area).getVisibility());
        login(login, "bob@mail.example", "secret12", server.get().captchaCode);

        Await.until("the code step", () -> login.findViewById(R.id.et_vcode) != null);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter the verification code", ((EditText) login.findViewById(R.id.et_vcode)).getError().toString());
        ((EditText) login.findViewById(R.id.et_vcode)).setText(user.verificationCode);
        login.findViewById(R.id.btn_login).performClick();
        Await.until("the account", () -> AccountHelper.findXiaomiAccount(app) != null);
        assertEquals(new Account(user.id, "com.xiaomi"), AccountHelper.findXiaomiAccount(app));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void theWelcomeScreenStillAnswersTheAccountRequestAfterARotation() {
        List<String> answers = new ArrayList<>();
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answers.add("result");
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                answers.add("error " + errorCode);
            }
        });
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_ACCOUNT_WELCOME")
                        .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)).setup();
        controller.get().findViewById(R.id.btn_login).performClick();
        controller.recreate();
        controller.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("result"), answers);
    }
}
