package com.xiaomi.photo.snap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.transaction.Mx2MmsTransactionService;
import com.xiaomi.mms.transaction.MxServerRule;
import com.xiaomi.mms.utils.MessageLoader;
import com.xiaomi.photo.picker.PhotoItem;

import ixtavex.android.provider.MessageContract;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final MxServerRule mx = new MxServerRule();

    private PhotoItem photo(int id) throws Exception {
        File file = new File(app.getCacheDir(), "photo" + id + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new PhotoItem(id, file.getPath());
    }

    /** The next start of that service, past those of other services. */
    private Intent nextStarted(Class<?> service) {
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(service.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    @Test
    public void eachPhotoBecomesAnMmsToTheRecipientsAndAllAreSentWithTheirPhoto() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MxIdCache.put("13579135791", "501");
        MxIdCache.put("13579135792", "502");
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        photos.add(photo(1));
        photos.add(photo(2));
        boolean[] told = {false};

        SnapMessageSender.sendFilesMessage(photos, 0, new String[] {"135 7913 5791", "13579135792"},
                () -> told[0] = true, false, -1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"),
                new String[] {"_id", "mx_status", "mx_type"}, null, null, "_id");
        assertEquals(2, c.getCount());
        List<Uri> uris = new ArrayList<Uri>();
        List<String> sentFiles = new ArrayList<String>();
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
            Uri uri = Uri.withAppendedPath(MessageContract.CONTENT_URI, c.getString(0));
            uris.add(uri);
            // The photo goes as a scaled copy.
            MmsMessage message = MessageLoader.loadMessageByUri(app, uri);
            String sent = message.getAttachment().filename;
            sentFiles.add(sent);
            assertNotEquals(photos.get(uris.size() - 1).getFilePath(), sent);
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sent, size);
            assertEquals(40, size.outWidth);
            HashSet<String> to = new HashSet<String>();
            Cursor addr = app.getContentResolver().query(Uri.withAppendedPath(uri, "addr"),
                    new String[] {"address"}, "type=151", null, null);
            while (addr.moveToNext()) {
                to.add(addr.getString(0));
            }
            addr.close();
            assertEquals(2, to.size());
            assertTrue(to.contains("13579135791") && to.contains("13579135792"));
        }
        c.close();

        // One start of the Mi-talk sender takes both to the MX server, each MMS with its photo.
        Intent started = nextStarted(Mx2MmsTransactionService.class);
        Robolectric.buildIntentService(Mx2MmsTransactionService.class, started).create().handleIntent();
        assertEquals(2, mx.get().mms.get("502").size());
        assertEquals(2, mx.get().mms.get("501").size());
        for (int i = 0; i < 2; i++) {
            PduPart image = ((SendReq) new PduParser(mx.get().mms.get("501").get(i), true).parse()).getBody().getPart(0);
            assertEquals("image/jpeg", new String(image.getContentType()));
            assertArrayEquals(Files.readAllBytes(Paths.get(sentFiles.get(i))), image.getData());
        }
    }
}
