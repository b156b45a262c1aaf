package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransmissionProgressProviderTest {
    private static final android.net.Uri URI = TransmissionProgressProvider.CONTENT_URI;

    @Test
    public void keepsProgressPerDownloadUntilDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(URI, progress(7, 20));
        assertEquals(1, resolver.update(URI, progress(7, 65), null, null));
        assertEquals(0, resolver.update(URI, progress(8, 10), null, null));

        Cursor cursor = resolver.query(URI, null, "7", null, null);
        cursor.moveToFirst();
        assertEquals(65, cursor.getInt(cursor.getColumnIndex("progress")));
        assertNull(resolver.query(URI, null, "8", null, null));

        assertEquals(1, resolver.delete(URI, "7", null));
        assertNull(resolver.query(URI, null, "7", null, null));
    }

    private static ContentValues progress(long id, int progress) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("progress", progress);
        return values;
    }
}
