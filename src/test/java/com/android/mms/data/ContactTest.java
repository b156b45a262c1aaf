package com.android.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.android.contacts.QueryOnlyProvider;
import com.android.mms.ui.SearchFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /** The system's contacts with one person, Ann Lee, at +86 138 0013 8000, photo 7. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.startsWith("/phone_lookup/") && uri.getLastPathSegment().endsWith("13800138000")) {
                c.addRow(new Object[]{3L, "Ann Lee", 7L, "Mobile", 0});
            } else if ("/data".equals(path)) {
                c.addRow(new Object[]{"13900139000", "\u738b\u5c0f\u660e"});
            } else if ("/data/7".equals(path)) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                c.addRow(new Object[]{png.toByteArray()});
            }
            return c;
        }
    }

    @Test
    public void aNumberResolvesToItsContactsNameAndPhoto() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Contact contact = Contact.get("13800138000").load(true, true);
        assertEquals("Ann Lee", contact.getName());
        assertTrue(contact.existsInDatabase());
        assertEquals(contact, Contact.get("+86 138 0013 8000"));

        ImageView photo = new ImageView(RuntimeEnvironment.getApplication());
        Contact.loadPhoto(photo, contact);
        for (int i = 0; i < 100 && photo.getDrawable().getIntrinsicWidth() != 32; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(32, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theSearchCacheFindsAContactByNameOrInitials() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // The cache keeps the resolver of the app that first loaded it, an earlier test's.
        ContactSearchCache.sContentResolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactSearchCache.sContactDirty = true;
        ContactSearchCache.loadeContactSearchCache();
        for (int i = 0; i < 500 && ContactSearchCache.sContactSearchItemList.isEmpty(); i++) {
            Thread.sleep(20);
        }
        for (String input : new String[] {"wxm", "\u5c0f\u660e"}) {
            ContactList found = new ContactList();
            ContactSearchCache.getMatchedContactList(input, found, new ArrayList<SearchFragment.NameMatchInfo>(),
                    new ArrayList<String>());
            assertEquals(input, "\u738b\u5c0f\u660e", found.get(0).getName());
            assertEquals("13900139000", found.get(0).getNumber());
        }
    }
}
