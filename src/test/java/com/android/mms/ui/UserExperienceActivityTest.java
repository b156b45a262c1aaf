package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.finance.FinanceHelper;
import com.xiaomi.mmslite.xmsf.account.ShadowSyncManager;

import ixtavex.android.app.AlertDialogBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityTest {
    private static final String AUTHORITY = "com.xiaomi.mms.providers.FinanceProvider";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void joiningBuildsTheReportAndTheFinanceThreadOpensNext() {
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        new FinanceHelper(tab).startBackgroundTask(MmsTabActivity.class.getName());
        Intent plan = nextStarted(tab);
        assertEquals(UserExperienceActivity.class.getName(), plan.getComponent().getClassName());

        UserExperienceActivity activity = Robolectric.buildActivity(UserExperienceActivity.class, plan).setup().get();
        ((CheckBox) activity.findViewById(R.id.agree_upload_checkbox)).setChecked(false);
        activity.findViewById(R.id.join_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MmsPreferenceManager.getMmsSharedPreferences(app).getBoolean("pref_key_user_experience", false));
        assertTrue(activity.isFinishing());
        Intent thread = nextStarted(activity);
        assertEquals(ComposeMessageRouterActivity.class.getName(), thread.getComponent().getClassName());
        assertTrue(thread.getLongExtra("thread_id", 0) > 0);
    }

    @Test
    public void fromAConversationTheScreenStaysOpenAndJoinRunsAgain() {
        Intent intent = new Intent(app, UserExperienceActivity.class).putExtra(UserExperienceActivity.EXTRA_CALLER_NAME,
                SingleRecipientConversationActivity.class.getName());
        UserExperienceActivity activity = Robolectric.buildActivity(UserExperienceActivity.class, intent).setup().get();
        ((CheckBox) activity.findViewById(R.id.agree_upload_checkbox)).setChecked(false);
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.join_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());
            assertEquals(ComposeMessageRouterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    @Config(shadows = ShadowSyncManager.class)
    public void uploadTurnsFinanceSyncOnAfterLoginAndThePlanScreenTurnsItOff() {
        Account account = new Account("42", "com.xiaomi");
        AccountManager am = AccountManager.get(app);
        am.addAccountExplicitly(account, null, null);
        am.setUserData(account, "extra_account_activated", "true");

        UserExperienceActivity activity = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        activity.findViewById(R.id.join_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.xiaomi.mmslite.xmsf.settings.XIAOMI_ACCOUNT_ENTRY_ROUTER", login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));

        UserExperiencePrefActivity plan = Robolectric.buildActivity(UserExperiencePrefActivity.class).setup().get();
        plan.mUserExperiencePref.getOnPreferenceChangeListener().onPreferenceChange(plan.mUserExperiencePref, false);
        assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(0, ContentResolver.getIsSyncable(account, AUTHORITY));
    }

    @Test
    @Config(shadows = ShadowSyncManager.class)
    public void clearingTheFinanceReportsWhenThereAreNoneKeepsTheMessages() {
        ContentValues sms = new ContentValues();
        sms.put("address", "13800138000");
        sms.put("body", "hello");
        app.getContentResolver().insert(SmsProviderContract.CONTENT_URI, sms);

        UserExperiencePrefActivity plan = Robolectric.buildActivity(UserExperiencePrefActivity.class).setup().get();
        plan.getLocalDataCB().setChecked(true);
        plan.findViewById(R.id.clear_btn).performClick();
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(plan.isFinishing());
        try (Cursor left = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, left.getCount());
        }
    }

    @Test
    @Config(shadows = ShadowSyncManager.class)
    public void thePlanScreenComesBackAfterARotation() {
        ActivityController<UserExperiencePrefActivity> plan = Robolectric.buildActivity(UserExperiencePrefActivity.class).setup();
        plan.recreate();
        assertNotNull(plan.get().mUploadUserdataPref);
    }
}
