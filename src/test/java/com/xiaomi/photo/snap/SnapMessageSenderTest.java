package com.xiaomi.photo.snap;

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

import com.android.mms.transaction.TransactionBundle;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.msim.TransactionService;
import com.xiaomi.mms.transaction.Mx2MmsTransactionService;
import com.xiaomi.mms.utils.MessageLoader;
import com.xiaomi.photo.picker.PhotoItem;

import ixtavex.android.provider.MessageContract;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
    public void eachPhotoBecomesAnMmsToTheRecipientsAndAllAreSent() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        photos.add(photo(1));
        photos.add(photo(2));
        boolean[] told = {false};

        SnapMessageSender.sendFilesMessage(photos, 0, new String[] {"138 0013 8000", "13900139000"},
                () -> told[0] = true, false, -1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"),
                new String[] {"_id", "mx_status"}, null, null, "_id");
        assertEquals(2, c.getCount());
        List<Uri> uris = new ArrayList<Uri>();
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(1));
            Uri uri = Uri.withAppendedPath(MessageContract.CONTENT_URI, c.getString(0));
            uris.add(uri);
            // The photo goes as a scaled copy.
            MmsMessage message = MessageLoader.loadMessageByUri(app, uri);
            String sent = message.getAttachment().filename;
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
            assertTrue(to.contains("13800138000") && to.contains("13900139000"));
        }
        c.close();

        // One start of the Mi-talk sender takes both; without Mi-talk ids they go to the MMSC.
        Intent started = nextStarted(Mx2MmsTransactionService.class);
        Robolectric.buildIntentService(Mx2MmsTransactionService.class, started).create().handleIntent();
        for (Uri uri : uris) {
            assertEquals(uri.toString(), new TransactionBundle(nextStarted(TransactionService.class).getExtras()).getUri());
        }
    }
}
