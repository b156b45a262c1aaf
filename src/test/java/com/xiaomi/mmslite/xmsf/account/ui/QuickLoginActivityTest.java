package com.xiaomi.mmslite.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void wrongPasswordIsToldAndTheCodeStepRenewsThePassToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.User user = server.get().addUser("cai@mail.example", "secret12");
        user.twoStep = true;
        Account account = new Account(user.id, "com.xiaomi");
        Bundle data = new Bundle();
        data.putString("extra_account_activated", "true");
        AccountManager.get(app).addAccountExplicitly(account, null, data);

        Activity quick = Robolectric.buildActivity(QuickLoginActivity.class,
                new Intent(app, QuickLoginActivity.class).putExtra("verify_only", true)).setup().get();
        EditText password = (EditText) quick.findViewById(R.id.password);
        password.setText("wrong123");
        quick.findViewById(R.id.confirm).performClick();
        Await.until("the refusal", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        password.setText("secret12");
        quick.findViewById(R.id.confirm).performClick();
        Await.until("the code step", () -> quick.findViewById(R.id.inner_content_step2).getVisibility() == View.VISIBLE);
        quick.findViewById(R.id.confirm).performClick();
        assertEquals("Enter the verification code", ((EditText) quick.findViewById(R.id.vcode)).getError().toString());

        ((EditText) quick.findViewById(R.id.vcode)).setText(user.verificationCode);
        quick.findViewById(R.id.confirm).performClick();
        Await.until("the login", () -> quick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        ExtendedAuthToken passToken = ExtendedAuthToken.parse(AccountManager.get(app).getPassword(account));
        assertEquals(user.id, CloudHelper.loginByPassToken(user.id, passToken.authToken, "micloud").getUserId());
    }
}
