package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportContactCardActivityTest {
    @Test
    public void showsTheReceivedCardAndSavesItAsOneContact() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent card = new Intent()
                .putStringArrayListExtra("vnd.android.cursor.item/name", new ArrayList<String>(Arrays.asList("Ann Lee")))
                .putStringArrayListExtra("vnd.android.cursor.item/phone_v2", new ArrayList<String>(Arrays.asList("13800138000")))
                .putStringArrayListExtra("vnd.android.cursor.item/email_v2", new ArrayList<String>(Arrays.asList("ann@mail.example")));
        ImportContactCardActivity activity = Robolectric.buildActivity(ImportContactCardActivity.class, card).setup().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(com.miui.mmslite.R.id.name)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());

        activity.findViewById(com.miui.mmslite.R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<ContentProviderOperation> operations = shadowOf(activity.getContentResolver())
                .getContentProviderOperations("com.android.contacts");
        assertEquals(4, operations.size());
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/5"))};
        ContentValues phone = operations.get(2).resolveValueBackReferences(rawContact, 2);
        assertEquals(5L, (long) phone.getAsLong("raw_contact_id"));
        assertEquals("vnd.android.cursor.item/phone_v2", phone.getAsString("mimetype"));
        assertEquals("13800138000", phone.getAsString("data1"));
        assertEquals("Ann Lee", operations.get(1).resolveValueBackReferences(rawContact, 1).getAsString("data1"));
        assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
