package com.xiaomi.mms.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MergeMmsSmsServiceTest {
    @Test
    public void aNewSmsInTheSystemStoreIsMergedIntoTheAppsStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemMessageStore.install();
        ContentValues values = new ContentValues();
        values.put("thread_id", 1);
        values.put("address", "13800138000");
        values.put("body", "On my way");
        values.put("type", 1);
        values.put("date", 5000L);
        app.getContentResolver().insert(Uri.parse("content://sms"), values);
        shadowOf(Looper.getMainLooper()).idle();

        Intent merge = shadowOf(app).getNextStartedService();
        assertEquals(MergeMmsSmsService.class.getName(), merge.getComponent().getClassName());
        Robolectric.buildService(MergeMmsSmsService.class, merge).create().startCommand(0, 1);
        String body = null;
        for (int i = 0; i < 500 && body == null; i++) {
            Thread.sleep(10);
            Cursor c = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"body"}, null, null, null);
            body = c.moveToFirst() ? c.getString(0) : null;
            c.close();
        }
        assertEquals("On my way", body);
    }
}
