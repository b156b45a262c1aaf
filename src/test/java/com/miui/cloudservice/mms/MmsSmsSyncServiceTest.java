package com.miui.cloudservice.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.mms.pdu.MiuiPduPersister;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.ActivationInfo;
import com.xiaomi.mmslite.xmsf.account.Sims;

import ixtavex.android.provider.MessageContract;

import java.util.concurrent.atomic.AtomicReferenceArray;

import mifx.miui.net.CloudCoder;
import mifx.miui.util.GzipUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class MmsSmsSyncServiceTest {
    private static final String AUTHORITY = "com.xiaomi.mms.providers.SmsProvider";
    private static final Account ACCOUNT = new Account("42", "com.xiaomi");

    @Rule
    public MiCloudServer server = new MiCloudServer();

    private static SendReq message(String to, String text) {
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue(to));
        req.setDate(1700000000L);
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setCharset(106);
        part.setContentLocation("text_0.txt".getBytes());
        part.setData(text.getBytes());
        PduBody body = new PduBody();
        body.addPart(part);
        req.setBody(body);
        return req;
    }

    @Test
    public void theStoreGoesUpWithItsMmsBodyAnotherDevicesMessagesComeDownAndASecondSyncSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(ACCOUNT, null, null);
        accounts.setUserData(ACCOUNT, "extra_account_activated", "true");
        accounts.setAuthToken(ACCOUNT, "micloud", "tok,c2Vj");
        accounts.setAuthToken(ACCOUNT, "micfile", "tok,c2Vj");
        server.cloud.sessions.put("tok", "c2Vj");
        ContentResolver.setIsSyncable(ACCOUNT, AUTHORITY, 1);
        // The account part announces the new account; the store takes it and asks for a sync.
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED").putExtra("extra_update_type", 2)
                .putExtra("extra_account", ACCOUNT));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY, true).syncRequests == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY, true).syncRequests);
        Sims.insert(app);
        ActivationInfo activation = new ActivationInfo();
        activation.activatePhone = "13800000001";
        activation.simUserId = "7";
        ReflectionHelpers.setStaticField(ActivateService.class, "activateInfos",
                new AtomicReferenceArray<ActivationInfo>(new ActivationInfo[] {activation}));
        ReflectionHelpers.setStaticField(ActivateService.class, "phoneTickets",
                new AtomicReferenceArray<String>(new String[] {"ticket-7"}));
        Sims.bindCloudManager(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "Hello cloud");
        sms.put("date", 1700000000000L);
        sms.put("type", 1);
        app.getContentResolver().insert(SmsProviderContract.CONTENT_URI, sms);
        new MiuiPduPersister(app).persist(message("10010", "Picture day"), Uri.withAppendedPath(MessageContract.CONTENT_URI, "sent"));
        byte[] otherBody = GzipUtils.encode(new PduComposer(app, message("10000", "From the tablet")).make());
        String otherFile = CloudCoder.getDataSha1Digest(otherBody);
        server.richMedia.put(otherFile, otherBody);
        server.store("42", new JSONObject().put("path", "/mic/sms/v2/user/42/full").put("params", new JSONObject()
                .put("content", new JSONObject().put("type", 1).put("transport", 0).put("bindId", 1).put("folder", 1)
                        .put("status", 0).put("localTime", 1600000000000L).put("recipients", "10000")
                        .put("pduLink", otherFile))));

        SystemSync.run(AUTHORITY, ACCOUNT);

        int uploaded = server.uploadedItems.get();
        assertEquals(2, uploaded);
        JSONObject mms = null;
        for (JSONObject entry : server.synced.values()) {
            if ("10010".equals(entry.optString("recipients"))) {
                mms = entry;
            }
        }
        String pdu = new String(GzipUtils.decode(server.richMedia.get(mms.getString("pduLink"))), "ISO-8859-1");
        assertTrue(pdu.contains("Picture day"));
        Cursor parts = app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "part"),
                new String[] {"text"}, "ct='text/plain'", null, null);
        StringBuilder texts = new StringBuilder();
        while (parts.moveToNext()) {
            texts.append(parts.getString(0)).append('|');
        }
        parts.close();
        assertTrue(texts.toString(), texts.toString().contains("From the tablet"));

        SystemSync.run(AUTHORITY, ACCOUNT);
        assertEquals(uploaded, server.uploadedItems.get());
    }
}
