/*
 * Helpers shared by the upgrade classes: dialog texts by status code, request parameters, the
 * download folder and its cleanup, and startUpgrade, which keeps at most one UpgradeTask running
 * at a time.
 */
package com.xiaomi.mms.gray.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.miui.mmslite.R;
import com.xiaomi.mms.gray.channel.ChannelHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mifx.miui.util.CommonUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpgradeUtils {
    /**
     * Last task started, kept to tell whether it is still running.
     */
    private static UpgradeTask sUpgradeTask = null;

    public static CharSequence getDialogText(Context context, int status) {
        // Any status not listed returns an empty string rather than null.
        switch (status) {
            case 1:
                return context.getText(R.string.app_upgradeTitle);
            case 2:
                return context.getText(R.string.app_upgradeDetail);
            case 3:
                return context.getText(R.string.app_upgradeYes);
            case 4:
                return context.getText(R.string.app_upgradeNo);
            case 11:
                return context.getText(R.string.app_upgradeDownloading);
            case 12:
                return context.getText(R.string.app_upgradeFailed);
            default:
                return "";
        }
    }

    public static List<NameValuePair> buildRequestParams(Context context, String uuid) {
        // Ten fields; the uuid is sent twice, as uuid and unique, and updateId is always 0.
        List<NameValuePair> params = new ArrayList(10);
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("app", "mxapp"));
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("system", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("channel", ChannelHelper.getReleaseChannel(context)));
        params.add(new BasicNameValuePair("device", Build.MODEL));
        params.add(new BasicNameValuePair("currentVersion", String.valueOf(CommonUtils.getVersionCode(context))));
        params.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
        params.add(new BasicNameValuePair("updateId", "0"));
        params.add(new BasicNameValuePair("unique", uuid));
        return params;
    }

    public static void deleteStaleApks(Set<String> names) {
        // Names in the set and all non-.apk files survive; listFiles returns null for an
        // unreadable or non-directory path, and then nothing is deleted.
        File updateFile = getDownloadDir();
        if (updateFile != null) {
            File[] oldApks = updateFile.listFiles(new ExcludeNamesFilter(names));
            if (oldApks != null) {
                for (File apk : oldApks) {
                    if (apk.isFile()) {
                        apk.delete();
                    }
                }
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static File getDownloadDir() {
        // A download folder in CommonUtils.getExternalCacheDir(), created on first use; the File
        // is returned even if creation fails, so callers never receive null.
        File updateFile = new File(CommonUtils.getExternalCacheDir(), "download");
        if (!updateFile.exists()) {
            updateFile.mkdirs();
        }
        return updateFile;
    }

    public static synchronized void startUpgrade(Activity activity, boolean showProgress) {
        synchronized (UpgradeUtils.class) {
            // A pending or finished task is replaced by a new one; while one is RUNNING the user
            // only gets a toast. Each task gets a fresh UpgradeController, and the static flags
            // carry state between them.
            if (sUpgradeTask == null || sUpgradeTask.getStatus() != AsyncTask.Status.RUNNING) {
                sUpgradeTask = new UpgradeTask(activity, new UpgradeController(activity), showProgress);
                sUpgradeTask.execute(new Void[0]);
            } else {
                Toast.makeText(activity, R.string.is_upgrading, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
