package com.miui.antispam.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.mms.providers.SmsProviderContract;

import ixtavex.android.app.AlertDialogBase;

import mifx.miui.provider.Blacklist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RemoveBlacklistTest {
    private static int count(Uri uri, String selection) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void removesTheConfirmedNumbersAndReturnsTheirMessagesToTheInbox() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        for (String number : new String[]{"10086", "10010", "95555"}) {
            ContentValues values = new ContentValues();
            values.put("number", number);
            app.getContentResolver().insert(Blacklist.CONTENT_URI, values);
        }
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "hello");
        sms.put("block_type", 5);
        app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), sms);

        // Another app asks for the removal; the screen is open to it.
        Intent intent = new Intent().setClassName(app.getPackageName(), RemoveBlacklist.class.getName())
                .putExtra("needConfirm", true).putExtra("numbers", new String[]{"10086", "10010"});
        assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        RemoveBlacklist activity = Robolectric.buildActivity(RemoveBlacklist.class, intent).setup().get();
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, count(Blacklist.CONTENT_URI, null));
        assertEquals(1, count(Uri.withAppendedPath(Blacklist.CONTENT_URI, "95555"), null));
        assertEquals(1, count(SmsProviderContract.CONTENT_URI, "block_type=0"));
        assertTrue(activity.isFinishing());
    }
}
