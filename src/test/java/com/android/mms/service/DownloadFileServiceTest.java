package com.android.mms.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.mms.audio.AudioHelper;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.utils.MessageLoader;
import com.xiaomi.mms.utils.PreferenceUtils2;

import ixtavex.android.provider.MessageContract;

import java.io.File;
import java.nio.file.Files;

import mifx.miui.net.CloudCoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
    @Rule
    public MiCloudServer server = new MiCloudServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The first SIM's Mi-talk user, and the rich media token of its account. */
    public static void signIn(MiCloudServer server) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils2.putPreference(app, "mx_user_id_0", "42");
        Account account = new Account("42", "com.xiaomi");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "micfile", "fresh,c2Vj");
        server.cloud.sessions.put("fresh", "c2Vj");
    }

    @Test
    public void aVoiceAttachmentIsFetchedIntoTheAudioFolder() throws Exception {
        signIn(server);
        byte[] voice = "#!AMR\n voice".getBytes("US-ASCII");
        String shareId = CloudCoder.getDataSha1Digest(voice);
        server.richMedia.put(shareId, voice);

        MmsMessage message = new MmsMessage();
        message.setType(132);
        message.setAddress("13800138000");
        ContentValues values = message.toContentValues();
        values.put("mx_type", 3);
        values.put("mx_extension", "{\"attachments\":[{\"attId\":5,\"shareId\":\"" + shareId + "\"}]}");
        Uri uri = app.getContentResolver().insert(MessageContract.CONTENT_URI, values);

        DownloadFileService.asyncDownloadFile(app, shareId, 0, uri);
        Robolectric.buildIntentService(DownloadFileService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();

        String filename = MessageLoader.loadMessageByUri(app, uri).getAttachment().filename;
        assertArrayEquals(voice, Files.readAllBytes(new File(AudioHelper.getAudioDir(), filename).toPath()));
        Cursor c = app.getContentResolver().query(uri, new String[] {"mx_status"}, null, null, null);
        c.moveToFirst();
        assertEquals(65537, c.getInt(0));
        c.close();
    }
}
