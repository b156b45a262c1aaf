package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.privatemms.MiuiChooseLockPattern;
import com.xiaomi.mms.privatemms.PrivateSmsLockFragment;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;

import mifx.miui.provider.PrivacyMessages;
import mifx.miui.provider.PrivateAddresses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateConversationListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView mainList() {
        FestivalStartUtils.clearCache();
        MmsTabActivity tab = Robolectric.buildActivity(MmsTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) tab.findViewById(android.R.id.list);
    }

    @Test
    public void aNumberMadePrivateLeavesTheMainListForThePrivateOneUntilRemoved() {
        ServiceProviderConversationListActivityTest.receive("13800138000", "Meet me at the lake", 1000L);
        ServiceProviderConversationListActivityTest.receive("13900139000", "Lunch tomorrow?", 2000L);
        PrivateConversationListActivity activity =
                Robolectric.buildActivity(PrivateConversationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(1);
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiuiChooseLockPattern.class.getName(), choose.getComponent().getClassName());
        assertEquals(PrivateSmsLockFragment.class.getName(), choose.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        shadowOf(activity).clickMenuItem(2);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(add).getView()).setText("13800138000");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(activity.getListView()));
        View row = activity.getListAdapter().getView(0, null, activity.getListView());
        assertEquals("Meet me at the lake", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        Cursor privacy = app.getContentResolver().query(PrivacyMessages.CONTENT_URI, new String[] {"body"}, null, null, null);
        assertEquals(1, privacy.getCount());
        privacy.close();

        ListView main = mainList();
        assertEquals(1, rows(main));
        View thread = main.getAdapter().getView(main.getHeaderViewsCount(), null, main);
        assertEquals("13900139000", ((TextView) thread.findViewById(R.id.from)).getText().toString());

        shadowOf(activity).clickMenuItem(3);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(activity.getListView()));
        assertEquals(2, rows(mainList()));
    }

    @Test
    public void aPrivateSmsThatArrivesWhileTheListIsOpenShows() {
        ContentValues address = new ContentValues();
        address.put("address", "13800138000");
        app.getContentResolver().insert(PrivateAddresses.CONTENT_URI, address);
        PrivateConversationListActivity activity =
                Robolectric.buildActivity(PrivateConversationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(activity.getListView()));

        ServiceProviderConversationListActivityTest.receive("13800138000", "Meet me at the lake", 1000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(activity.getListView()));
    }
}
