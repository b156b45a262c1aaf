package com.xiaomi.mms.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsChangedBroadcastReceiverTest {
    private static final Uri SMS = Uri.parse("content://com.xiaomi.mms.providers.SmsProvider");
    private final Application app = RuntimeEnvironment.getApplication();

    private void insert(String body, int deleted) {
        ContentValues values = new ContentValues();
        values.put("address", "10086");
        values.put("body", body);
        values.put("source", "server-" + body);
        values.put("marker", 9);
        values.put("sync_state", 2);
        values.put("deleted", deleted);
        app.getContentResolver().insert(SMS, values);
    }

    private Cursor all() {
        return app.getContentResolver().query(SMS.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").build(),
                new String[]{"body", "source", "sync_state"}, null, null, null);
    }

    private void removeAccount(boolean wipe, int rowsLeft) throws InterruptedException {
        Intent intent = new Intent("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
        intent.putExtra("extra_account", new Account("someone", "com.xiaomi"));
        intent.putExtra("extra_update_type", 1);
        Bundle extra = new Bundle();
        extra.putBoolean("extra_wipe_data", wipe);
        intent.putExtra("extra_bundle", extra);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && all().getCount() != rowsLeft; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void removingTheAccountClearsSyncStatesOrWipesTheStore() throws Exception {
        insert("kept", 0);
        insert("gone", 1);

        removeAccount(false, 1);
        Cursor c = all();
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("kept", c.getString(0));
        assertEquals(null, c.getString(1));
        assertEquals(0, c.getInt(2));

        removeAccount(true, 0);
        assertEquals(0, all().getCount());
    }
}
