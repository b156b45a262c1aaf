package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import mifx.miui.provider.Blacklist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirewallContentProviderTest {
    private static int count(ContentResolver resolver, String number) {
        Cursor cursor = resolver.query(Uri.withAppendedPath(Blacklist.CONTENT_URI, number), null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void numberPathMatchesLooselyAndByPrefixIdPathDeletesTheRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("number", "13912345678");
        Uri exact = resolver.insert(Blacklist.CONTENT_URI, values);
        values.put("number", "138*");
        resolver.insert(Blacklist.CONTENT_URI, values);

        assertEquals(1, count(resolver, "+86 139 1234 5678"));
        assertEquals(1, count(resolver, "13800001111"));
        assertEquals(0, count(resolver, "13700001111"));

        assertEquals(1, resolver.delete(Uri.withAppendedPath(Blacklist.CONTENT_URI,
                String.valueOf(ContentUris.parseId(exact))), null, null));
        assertEquals(0, count(resolver, "13912345678"));
    }
}
