package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import com.android.contacts.SystemProvider;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactPhonePickerActivityTest {
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ContactPhonePickerActivity startPicker(int tab) {
        Intent intent = new Intent("com.miui.mmslite.contacts.action.GET_MULTIPLE_PHONES")
                .setType("vnd.android.cursor.dir/phone_v2")
                .putExtra("android.intent.extra.initial_picker_tab", tab)
                .putExtra("android.intent.extra.include_unknown_numbers", true);
        ContactPhonePickerActivity activity = Robolectric.buildActivity(ContactPhonePickerActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Parcelable[] done(ContactPhonePickerActivity activity) {
        shadowOf(activity).clickMenuItem(2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayExtra("com.android.contacts.extra.PHONE_URIS");
    }

    @Test
    public void picksNumbersFromAllPhones() {
        SystemProvider.answer("/data/phones",
                new String[] {"_id", "data2", "data3", "data1", "contact_id", "display_name", "photo_id", "starred"},
                new Object[] {11, 2, null, "13800138000", 1, "Ann Lee", 0, 1},
                new Object[] {12, 2, null, "13900139000", 2, "Bob Wu", 0, 0});
        ContactPhonePickerActivity activity = startPicker(0);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());

        shadowOf(list).performItemClick(1);
        assertEquals("1 selected", activity.getTitle().toString());
        assertEquals(Arrays.asList(Uri.parse("content://com.android.contacts/data/phones/12")),
                Arrays.asList(done(activity)));
    }

    @Test
    public void recentNumbersComeFromCallsAndMessagesWithoutServiceNumbers() {
        Robolectric.setupContentProvider(SystemProvider.class, "call_log");
        SystemProvider.answer("/calls", new String[] {"number", "date"},
                new Object[] {"13700137000", 3000L}, new Object[] {"10655123", 2500L}, new Object[] {"13800138000", 1000L});
        ContentValues sms = new ContentValues();
        sms.put("address", "13900139000");
        sms.put("body", "Hello");
        sms.put("date", 2000L);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.xiaomi.mms.providers.SmsProvider/inbox"), sms);
        ContactPhonePickerActivity activity = startPicker(1);

        shadowOf(activity).clickMenuItem(1);
        assertEquals(new HashSet<Parcelable>(Arrays.asList(Uri.parse("tel:13700137000"), Uri.parse("tel:13900139000"),
                Uri.parse("tel:13800138000"))), new HashSet<Parcelable>(Arrays.asList(done(activity))));
    }

    @Test
    public void recentNumbersStopAtFiftyAndListEachNumberOnce() {
        Robolectric.setupContentProvider(SystemProvider.class, "call_log");
        // 60 numbers, newest first, the second call again from the first number.
        Object[][] calls = new Object[61][];
        for (int i = 0; i < 61; i++) {
            calls[i] = new Object[] {String.valueOf(13700000000L + (i == 1 ? 0 : i)), 5000L - i};
        }
        SystemProvider.answer("/calls", new String[] {"number", "date"}, calls);
        ContactPhonePickerActivity activity = startPicker(1);

        shadowOf(activity).clickMenuItem(1);
        Parcelable[] picked = done(activity);
        assertEquals(50, picked.length);
        assertEquals(50, new HashSet<Parcelable>(Arrays.asList(picked)).size());
    }
}
