package com.xiaomi.mms.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MakeMmsPreviewServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private void part(Uri message, String type, String location, String text) {
        ContentValues values = new ContentValues();
        values.put("ct", type);
        values.put("cl", location);
        values.put("text", text);
        resolver.insert(Uri.withAppendedPath(message, "part"), values);
    }

    @Test
    public void buildsTheTextAndImagePreviewOfAnMms() throws Exception {
        ContentValues pdu = new ContentValues();
        pdu.put("msg_box", 1);
        pdu.put("m_type", 132);
        pdu.put("addresses", "13900000003");
        Uri message = resolver.insert(Uri.parse("content://com.xiaomi.mms.providers.MmsProvider"), pdu);
        part(message, "application/smil", "smil.xml", "<smil><body><par><img src=\"cat.png\"/>"
                + "<text src=\"caption.txt\"/></par></body></smil>");
        part(message, "text/plain", "note.txt", "not the caption");
        part(message, "text/plain", "caption.txt", "Our new cat");
        ContentValues image = new ContentValues();
        image.put("ct", "image/png");
        image.put("cl", "cat.png");
        Uri imagePart = resolver.insert(Uri.withAppendedPath(message, "part"), image);
        OutputStream out = resolver.openOutputStream(imagePart);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.xiaomi.mms.providers.Telephony.MAKE_MMS_PREVIEW", request.getAction());
        MakeMmsPreviewService service = Robolectric.buildService(MakeMmsPreviewService.class, request)
                .create().startCommand(0, 1).get();
        shadowOf(service.mHandler.getLooper()).idle();

        Cursor c = resolver.query(message, new String[]{"preview_type", "snippet", "preview_data"}, null, null, null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        assertEquals("Our new cat", c.getString(1));
        byte[] thumbnail = c.getBlob(2);
        assertNotNull(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
        c.close();
    }
}
