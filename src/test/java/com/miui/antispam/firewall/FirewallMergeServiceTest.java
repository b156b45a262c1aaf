package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.contacts.QueryOnlyProvider;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.FilterDataUris;
import mifx.miui.provider.WhitelistProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirewallMergeServiceTest {
    /** The system firewall's lists, one row each; the blacklist number is also in the app's store. */
    public static class SystemFirewall extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String table = uri.getLastPathSegment();
            if (selection == null) {
                Object[] row = new Object[projection.length];
                row[0] = "blacklist".equals(table) ? "10086" : "whitelist".equals(table) ? "95555" : "loan";
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private static int count(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void mergesTheSystemListsSkippingNumbersAlreadyStored() {
        Robolectric.setupContentProvider(SystemFirewall.class, "firewall");
        ContentValues values = new ContentValues();
        values.put("number", "10086");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Blacklist.CONTENT_URI, values);

        Intent intent = new Intent("com.miui.antispam.firewall.merge_all_from_local");
        Robolectric.buildService(FirewallMergeService.class, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10000;
        while (count(FilterDataUris.CONTENT_URI) == 0 && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        assertEquals(1, count(Blacklist.CONTENT_URI));
        assertEquals(1, count(WhitelistProvider.CONTENT_URI));
        assertEquals(1, count(FilterDataUris.CONTENT_URI));
    }
}
