package com.xiaomi.mms.utils.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    @Test
    public void linesReachLogcatAndTheDatedFileAndOldFilesGo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        File old = new File(root, "MmsLite/logs/2014-01-01.txt");
        old.getParentFile().mkdirs();
        old.createNewFile();

        // The app installed the file log at its start.
        LogHelper.info("Finance", "report built");

        boolean inLogcat = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            inLogcat |= item.msg.contains("Finance, report built");
        }
        assertTrue(inLogcat);
        File today = new File(root, "MmsLite/logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("report built"); i++) {
            Thread.sleep(50);
            text = today.exists() ? new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("Finance, report built"));
        assertFalse(old.exists());
    }
}
