package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.SystemProvider;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.Await;

import mifx.miui.provider.ContactProviderUris;
import mifx.miui.telephony.SimStateTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MmsTabActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MmsTabActivity start() {
        // The running festival is cached per process; read it from this test's (empty) store.
        FestivalStartUtils.clearCache();
        MmsTabActivity activity = Robolectric.buildActivity(MmsTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String clickAndGetStarted(MmsTabActivity activity, int id) {
        activity.findViewById(R.id.more_id).performClick();
        activity.mPopupWindow.getContentView().findViewById(id).performClick();
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    @Test
    public void showsTheConversationsFromTheStore() {
        ServiceProviderConversationListActivityTest.receive("13800138000", "See you at eight", 3000L);
        MmsTabActivity activity = start();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("13800138000", ((TextView) row.findViewById(R.id.from)).getText().toString());
        assertEquals("See you at eight", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_count)).getText().toString());
    }

    @Test
    public void namesTheContactOfAThreadAndMarksAFailedSend() throws Exception {
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/data/phones", new String[] {"contact_id", "display_name", "photo_id", "data3",
                "send_to_voicemail", "data1", "_id"}, new Object[] {1L, "Ann Lee", 0L, null, 0L, "13800138000", 5L});
        app.getContentResolver().notifyChange(ContactProviderUris.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues failed = new ContentValues();
        failed.put("address", "13800138000");
        failed.put("body", "Are you there?");
        app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "failed"), failed);
        ListView list = (ListView) start().findViewById(android.R.id.list);
        View[] row = new View[1];
        Await.until("the contact's name", () -> {
            row[0] = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            return "Ann Lee".equals(((TextView) row[0].findViewById(R.id.from)).getText().toString());
        });
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.error_indicator).getVisibility());
    }

    @Test
    public void theMoreMenuOpensSettingsLockedMessagesFirewallAndFestivalGreetings() {
        MmsTabActivity activity = start();
        assertEquals(BookmarkActivity.class.getName(), clickAndGetStarted(activity, R.id.lock_textview));
        assertEquals("android.intent.action.MMSLITE_SET_FIREWALL", clickAndGetStarted(activity, R.id.firewall_textview));
        assertEquals(FestivalMessageSelectTypeActivity.class.getName(), clickAndGetStarted(activity, R.id.blessing_linearlayout));
    }

    @Test
    public void searchShowsTheMatchingMessagesAndAnEmptyBoxTheHistory() {
        ServiceProviderConversationListActivityTest.receive("13800138000", "See you at eight", 3000L);
        ServiceProviderConversationListActivityTest.receive("13900139000", "Lunch tomorrow?", 4000L);
        MmsTabActivity activity = start();
        activity.findViewById(R.id.search_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.search_input)).setText("eight");
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = (ListView) activity.findViewById(R.id.search_result_list);
        int first = results.getHeaderViewsCount();
        assertEquals(1, results.getAdapter().getCount() - first);
        View row = results.getAdapter().getView(first, null, results);
        assertEquals("See you at eight", ((TextView) row.findViewById(R.id.subject)).getText().toString());

        results.performItemClick(row, first, 0);
        ((EditText) activity.findViewById(R.id.search_input)).setText("");
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) activity.findViewById(R.id.search_history_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("13800138000", history.getAdapter().getItem(0));
    }

    @Test
    public void markAllAsReadFromTheMenu() {
        ServiceProviderConversationListActivityTest.receive("13800138000", "See you at eight", 3000L);
        MmsTabActivity activity = start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(shadowOf(activity).clickMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, null, "read=0", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void promptsForTheMessagesTheCloudFoundForOtherNumbers() {
        Settings.System.putInt(app.getContentResolver(), "mms_sync_wild_msg_state", 1);
        Settings.System.putString(app.getContentResolver(), "mms_sync_wild_numbers", "13700137000");
        Account account = new Account("alice", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setUserData(account, "extra_account_activated", "true");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("13700137000"));
    }

    @Test
    public void remindsToActivateMiTalkForASimTheAccountServiceHasNotActivated() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860012345678901234");
        SimStateTracker.onSimAbsent();
        ServiceController<ActivateService> service = Robolectric.buildService(ActivateService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActivateService.class),
                service.get().onBind(new Intent()));
        try {
            MmsTabActivity activity = start();
            DialogFragment reminder = null;
            for (int i = 0; i < 100 && reminder == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                reminder = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ACTIVATION_REMINDER_DIALOG");
            }
            assertNotNull(reminder);
            assertEquals(activity.getString(R.string.mx_activate_int_popup_msg),
                    ((TextView) reminder.getDialog().findViewById(R.id.message)).getText().toString());
        } finally {
            // The SIM id is cached per process: later tests start without a SIM again.
            service.destroy();
            SimStateTracker.onSimAbsent();
        }
    }
}
