package com.xiaomi.mms.channel.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AccountServer;
import stub.server.MxServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AccountServerRule accounts = new AccountServerRule();

    @Test
    public void anInterruptedUploadResumesWhereItStopped() throws Exception {
        MxServer server = new MxServer(accounts.get().cloud);
        AccountServer.User user = accounts.get().addUser("a@example.com", "secret");
        JSONObject sim = new JSONObject().put("dev_id", "d1").put("sim_id", "s1").put("phone", "13800138000")
                .put("sim_user_id", user.id).put("sim_pass_token", user.passToken).put("sim_serial", "1");
        PrefStore.putString(app, "pref_activate_info",
                new JSONObject().put("activate_info", new JSONArray().put(sim)).toString());
        File file = new File(app.getCacheDir(), "photo.jpg");
        byte[] bytes = new byte[3 * 163840 + 5];
        new Random(1).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        String upload = "http://store.example/upload/file";
        String block = "http://store.example/upload/block";

        server.refuseBlocks = true;
        assertFalse(new FileUploader(app, "10001").uploadFile(upload, block, file, "image/jpeg", null, null, false));
        server.refuseBlocks = false;
        FileUploader uploader = new FileUploader(app, "10001");
        assertTrue(uploader.uploadFile(upload, block, file, "image/jpeg", null, null, false));
        assertArrayEquals(bytes, server.files.get(uploader.getLink()));
        assertTrue(server.openUploads.isEmpty());
    }
}
