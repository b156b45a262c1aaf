package com.xiaomi.mms.gray.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilsTest {
    @Rule
    public MiCloudServer server = new MiCloudServer();
    private Activity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "the new version".getBytes("UTF-8");
        server.publishUpgrade(2, "Faster sync", apk);

        UpgradeUtils.startUpgrade(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Faster sync", ((TextView) offer.findViewById(R.id.upgrade_text)).getText().toString());

        offer.findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog downloaded = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upgrade_download_succeeded),
                ((TextView) downloaded.findViewById(R.id.upgrade_text)).getText().toString());

        downloaded.findViewById(R.id.btn_yes).performClick();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aPatchThatFailsToApplyFallsBackToTheWholeVersion() throws Exception {
        byte[] apk = "the new version".getBytes("UTF-8");
        server.publishUpgrade(2, "Faster sync", apk);
        server.publishPatch(new byte[2048]);

        UpgradeUtils.startUpgrade(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.additional_upgrade_failed),
                ((TextView) failed.findViewById(R.id.upgrade_text)).getText().toString());

        failed.findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        server.publishUpgrade(1, "Same", new byte[1]);

        UpgradeUtils.startUpgrade(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.no_upgrading), ShadowToast.getTextOfLatestToast());
    }
}
