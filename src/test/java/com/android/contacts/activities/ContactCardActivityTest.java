package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.contacts.SystemProvider;

import ixtavex.android.app.AlertDialogBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactCardActivityTest {
    @Test
    public void returnsTheCheckedRowsOfTheContactByMimetype() {
        // One contact with a name, one number stored twice and an email.
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/contacts/7/entities", new String[] {"raw_contact_id", "mimetype", "data1"},
                new Object[] {1, "vnd.android.cursor.item/name", "Ann Lee"},
                new Object[] {1, "vnd.android.cursor.item/phone_v2", "138 0013 8000"},
                new Object[] {2, "vnd.android.cursor.item/phone_v2", "13800138000"},
                new Object[] {2, "vnd.android.cursor.item/email_v2", "ann@mail.example"});
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7"));
        ContactCardActivity activity = Robolectric.buildActivity(ContactCardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Name and phone start checked; the number stored twice is listed once. Check the email too.
        assertEquals(3, activity.mSections.size());
        activity.onItemClick(null, null, 2, 2);
        AlertDialogBase dialog = (AlertDialogBase) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("Ann Lee"), result.getStringArrayListExtra("vnd.android.cursor.item/name"));
        assertEquals(Arrays.asList("138 0013 8000"), result.getStringArrayListExtra("vnd.android.cursor.item/phone_v2"));
        assertEquals(Arrays.asList("ann@mail.example"), result.getStringArrayListExtra("vnd.android.cursor.item/email_v2"));
    }
}
