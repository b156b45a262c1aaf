package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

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
    /** The system's contacts provider: one contact with a name, one number stored twice and an email. */
    public static class ContactsProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"raw_contact_id", "mimetype", "data1"});
            if (uri.getPath().equals("/contacts/7/entities")) {
                cursor.addRow(new Object[] {1, "vnd.android.cursor.item/name", "Ann Lee"});
                cursor.addRow(new Object[] {1, "vnd.android.cursor.item/phone_v2", "138 0013 8000"});
                cursor.addRow(new Object[] {2, "vnd.android.cursor.item/phone_v2", "13800138000"});
                cursor.addRow(new Object[] {2, "vnd.android.cursor.item/email_v2", "ann@mail.example"});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void returnsTheCheckedRowsOfTheContactByMimetype() {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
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
