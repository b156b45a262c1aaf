package com.xiaomi.mms.msim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.mms.transaction.HighPushReceiver;
import com.android.mms.transaction.MessagingNotification;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;

import ixtavex.android.provider.MessageContract;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.CloudServer;
import stub.server.MmscServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransactionServiceTest.ShadowMmsConnectivity.class)
public class TransactionServiceTest {
    /** The phone's MMS APN: active once its network is connected, being brought up before. */
    @Implements(ConnectivityManager.class)
    public static class ShadowMmsConnectivity extends ShadowConnectivityManager {
        @Implementation
        protected int startUsingNetworkFeature(int networkType, String feature) {
            NetworkInfo mms = getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
            return mms != null && mms.isConnected() ? 0 : 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;

    @Before
    public void startServers() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void stopServers() {
        cloud.stop();
    }

    /** Another phone sends a text MMS to 10086 through the MMSC. */
    private void sendFromAnotherPhone(String text) throws Exception {
        SendReq req = new SendReq();
        req.setFrom(new EncodedStringValue("13800138000/TYPE=PLMN"));
        req.addTo(new EncodedStringValue("10086/TYPE=PLMN"));
        req.setTransactionId("T-other".getBytes());
        req.setContentType("application/vnd.wap.multipart.related".getBytes());
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setCharset(106);
        part.setContentLocation("text.txt".getBytes());
        part.setData(text.getBytes("UTF-8"));
        PduBody body = new PduBody();
        body.addPart(part);
        req.setBody(body);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://mmsc.cmcc.example/").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
        OutputStream out = conn.getOutputStream();
        out.write(new PduComposer(app, req).make());
        out.close();
        assertEquals(200, conn.getResponseCode());
    }

    private int[] messageTypesInInbox() {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "inbox"),
                new String[] {"m_type"}, null, null, "_id");
        int[] types = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            types[i] = c.getInt(0);
        }
        c.close();
        return types;
    }

    /** An MMS from another phone is announced by WAP push; the started service waits for the MMS connection. */
    private TransactionService announce(MmscServer mmsc) throws Exception {
        sendFromAnotherPhone("hi there");
        // Addressed to the first receiver in priority order: Robolectric drops the mime type of
        // manifest filters, so the typed push would match none.
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setClass(app, HighPushReceiver.class)
                .setType("application/vnd.wap.mms-message").putExtra("data", mmsc.pushes.get("10086").get(0));
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        TransactionService service = Robolectric.buildService(TransactionService.class,
                started).create().startCommand(0, 1).get();
        shadowOf(service.mHandler.getLooper()).idle();
        assertEquals(130, messageTypesInInbox()[0]);
        return service;
    }

    private MmscServer mmsc() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setSimSerialNumber("89860000000000000001");
        return new MmscServer(cloud, "mmsc.cmcc.example", app);
    }

    @Test
    public void anAnnouncedMessageIsFetchedFromTheMmscWhenTheMmsConnectionIsUp() throws Exception {
        MmscServer mmsc = mmsc();
        TransactionService service = announce(mmsc);

        NetworkInfo mms = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE_MMS, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS, mms);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", mms));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(service.mHandler.getLooper()).idle();

        int[] types = messageTypesInInbox();
        assertEquals(1, types.length);
        assertEquals(132, types[0]);
        Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI.buildUpon().appendPath("part").build(),
                new String[] {"text"}, "ct='text/plain'", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("hi there", c.getString(0));
        c.close();
        assertEquals(1, mmsc.delivered.size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(MessagingNotification.NOTIFICATION_ID));
    }

    @Test
    public void aFetchWithoutMmsConnectionIsGivenUpAfterItsRetriesWithANotice() throws Exception {
        TransactionService service = announce(mmsc());
        shadowOf(service.mHandler.getLooper()).idleFor(Duration.ofMinutes(3));

        Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI, new String[] {"st"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(135, c.getInt(0));
        c.close();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(MessagingNotification.DOWNLOAD_FAILED_NOTIFICATION_ID));
    }
}
