package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.mms.pdu.MiuiPduPersister;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.msim.TransactionService;
import com.xiaomi.mms.transaction.Mx2MmsTransactionService;
import com.xiaomi.mms.transaction.MxServerRule;

import ixtavex.android.provider.MessageContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Mx2MessageSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final MxServerRule mx = new MxServerRule();

    /** A text MMS to the given number, written and waiting in the outbox. */
    private Uri store(String to) {
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue(to));
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setContentLocation("text.txt".getBytes());
        part.setData("hi there".getBytes());
        PduBody body = new PduBody();
        body.addPart(part);
        req.setBody(body);
        return new MiuiPduPersister(app).persist(req, Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"));
    }

    /** The next start of that service, past the MX id cache's own. */
    private Intent nextStarted(Class<?> service) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(service.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private int[] boxAndMxStatus(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, new String[] {"msg_box", "mx_status"}, null, null, null);
        c.moveToFirst();
        int[] values = {c.getInt(0), c.getInt(1)};
        c.close();
        return values;
    }

    @Test
    public void anMmsToMiTalkUsersGoesThroughTheMxServer() throws Exception {
        MxIdCache.put("13700137000", "77");
        Uri uri = store("13700137000");

        assertTrue(new Mx2MessageSender(app, uri, 100, 0).sendMessage());
        Intent started = nextStarted(Mx2MmsTransactionService.class);
        Robolectric.buildIntentService(Mx2MmsTransactionService.class, started).create().handleIntent();

        assertEquals(1, mx.get().mms.get("77").size());
        assertEquals(2, boxAndMxStatus(uri)[0]);
        assertEquals(16, boxAndMxStatus(uri)[1]);
    }

    @Test
    public void anMmsToSomeoneWithoutMiTalkGoesToTheMmsc() {
        Uri uri = store("13600136000");

        new Mx2MessageSender(app, uri, 100, 0).sendMessage();
        Intent started = nextStarted(TransactionService.class);
        assertEquals(uri.toString(), new TransactionBundle(started.getExtras()).getUri());
        assertEquals(4, boxAndMxStatus(uri)[0]);
    }
}
