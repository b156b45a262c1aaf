/*
 * Drives one gray-upgrade round: checkForUpdate fetches an offer, the update dialog lets the user
 * start a download, and onDownloadFinished turns the file into an installable APK, applying a
 * patch when the offer is incremental. Three static volatile flags, also written by the listener
 * classes, carry state across instances: sUpgrading blocks overlapping checks, sDownloading a
 * second download, and sSilent hides toasts, notifications and dialogs for a background Wi-Fi
 * download. Files live in UpgradeUtils.getDownloadDir() under names built from the package name
 * and toVersion.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.mmslite.R;
import com.xiaomi.channel.base.util.TimeUtils;
import com.xiaomi.mms.channel.common.network.HttpRequester;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.gray.utils.DownloadHelper;
import com.xiaomi.mms.gray.utils.NotificationHelper;
import com.xiaomi.mms.gray.utils.Patcher;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mifx.miui.util.CommonUtils;
import com.xiaomi.common.library.device.DeviceUtils;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeController {
    static volatile boolean sDownloading = false;
    static volatile boolean sSilent = false;
    /**
     * Volatile because it is set on the check's background thread and read and cleared on the UI
     * thread.
     */
    static volatile boolean sUpgrading = false;
    UpdateCancelCallback mCallback = null;
    final Context mContext;
    /**
     * A forced dialog cannot be cancelled and shows a title or release date above the message.
     */
    protected boolean mForceUpdate = false;
    protected int mLastResult = -1;
    protected long mReleaseTime = -1;
    private String mUuid;
    /**
     * Starts as an empty offer with toVersion -1 until requestUpdateInfo replaces it.
     */
    UpgradeApkInfo mUpgradeInfo;

    // Package-level entry point to the private installer.
    static void showInstallDialog(Context context, UpgradeApkInfo upgradeInfo) {
        // No dialog is built here; the APK is renamed and the installer launched at once.
        installLocalApk(context, upgradeInfo);
    }

    public UpgradeController(Context context) {
        this.mContext = context;
        this.mUuid = DeviceUtils.getUuid(this.mContext);
        this.mUpgradeInfo = new UpgradeApkInfo();
    }

    public void setUpgrading(boolean upgrading) {
        sUpgrading = upgrading;
    }

    public void onUpdateCanceled() {
        // The flag is cleared first so a check started from the callback is not refused.
        sUpgrading = false;
        if (this.mCallback != null) {
            this.mCallback.onUpdateCanceled();
        }
    }

    protected void startDownload(Activity context) {
        if (UpgradeUtils.getDownloadDir() == null) {
            Toast.makeText(context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!sDownloading) {
            sDownloading = true;
            if (!sSilent) {
                Toast.makeText(context, R.string.downloading_upgrade_in_background, Toast.LENGTH_SHORT).show();
            }
            // For package p and toVersion 120 this is p_120_temp.apk, or p_120_temp.patch for an
            // incremental offer, which also swaps in the patch URL.
            String tmpFileName = String.format("%s_%d_temp.apk", context.getPackageName(), Integer.valueOf(this.mUpgradeInfo.toVersion));
            String downloadUrl = this.mUpgradeInfo.downloadUrl;
            if (this.mUpgradeInfo.isIncremental()) {
                tmpFileName = String.format("%s_%d_temp.patch", context.getPackageName(), Integer.valueOf(this.mUpgradeInfo.toVersion));
                downloadUrl = this.mUpgradeInfo.additionalUrl;
            }
            new UpgradeDownloadTask(this, tmpFileName, downloadUrl, context).execute(new Void[0]);
        }
    }

    /**
     * On success moves the temp file to its final name, rebuilds a full APK from a patch when
     * needed, and announces the result unless silent.
     */
    final void onDownloadFinished(Activity context, String fileName, String tmpFileName, boolean success) {
        if (success) {
            String path = UpgradeUtils.getDownloadDir().getPath();
            File tmpFile = new File(path, tmpFileName);
            // Final names drop _temp: p_120.apk for the full package and p_120.patch for a patch.
            String newFileName = String.format("%s_%d.apk", context.getPackageName(), Integer.valueOf(this.mUpgradeInfo.toVersion));
            String deltaFileName = String.format("%s_%d.patch", context.getPackageName(), Integer.valueOf(this.mUpgradeInfo.toVersion));
            if (tmpFile.exists()) {
                File file;
                if (this.mUpgradeInfo.isIncremental()) {
                    file = new File(path, deltaFileName);
                } else {
                    file = new File(path, newFileName);
                }
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
                // If the rename failed the temp file is still present; deleting it keeps the next
                // download from finding a stale one.
                File f = new File(path, tmpFileName);
                if (f.exists() && f.isFile()) {
                    f.delete();
                }
                if (this.mUpgradeInfo.isIncremental()) {
                    // Builds p_120.apk from the installed APK and the patch; the patch is deleted
                    // whatever the outcome.
                    int result = new Patcher().applyPatch(CommonUtils.getApkPath(context), new File(path, newFileName).getAbsolutePath(), file.getAbsolutePath());
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    // Accepted only if applyPatch returned 0 and getPackageSha1 of the result
                    // equals fullHash, which isIncremental guarantees is non-empty; otherwise the
                    // result is deleted.
                    if (!(result != 0 ? false : this.mUpgradeInfo.fullHash.equals(CommonUtils.getPackageSha1(context, new File(path, newFileName).getAbsolutePath())))) {
                        File newFile = new File(path, newFileName);
                        if (newFile.exists() && newFile.isFile()) {
                            newFile.delete();
                        }
                        // With no patch URL isIncremental turns false, so the retry offered next
                        // fetches the full APK.
                        this.mUpgradeInfo.additionalUrl = null;
                        if (!sSilent) {
                            context.runOnUiThread(new PatchFailedRunnable(this, context));
                        }
                        return;
                    }
                }
            }
            if (!sSilent) {
                // The notification opens the final APK in the installer; installLocalApk later
                // cancels the same id 1.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(path, newFileName)), "application/vnd.android.package-archive");
                NotificationHelper.showNotification(intent, this.mContext, null, this.mContext.getString(R.string.upgrade_pkg_downloaded_title), this.mContext.getString(R.string.upgrade_pkg_downloaded), false, false, 1, R.drawable.new_notification);
                context.runOnUiThread(new DownloadedRunnable(this, context));
            }
        } else if (!sSilent) {
            sUpgrading = false;
            NotificationHelper.showNotification(new Intent(), this.mContext, null, this.mContext.getString(R.string.mx_upgrade), this.mContext.getString(R.string.app_upgradeFailed), false, false, 1, R.drawable.new_notification);
        }
    }

    /**
     * Renames p_120.apk to p_120_local.apk, replacing an older one; that name is outside
     * isDownloadComplete's keep set, so a later check deletes it as stale.
     */
    private static void installLocalApk(Context context, UpgradeApkInfo upgradeInfo) {
        String path = UpgradeUtils.getDownloadDir().getPath();
        String apkFileName = String.format("%s_%d.apk", context.getPackageName(), Integer.valueOf(upgradeInfo.toVersion));
        String localApkFileName = String.format("%s_%d_local.apk", context.getPackageName(), Integer.valueOf(upgradeInfo.toVersion));
        File file = new File(path, apkFileName);
        File localApkFile = new File(path, localApkFileName);
        if (localApkFile.exists()) {
            localApkFile.delete();
        }
        file.renameTo(localApkFile);
        sUpgrading = false;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(localApkFile), "application/vnd.android.package-archive");
        // Required because context need not be an activity, and an activity started from a
        // non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        NotificationHelper.cancelNotification(context, 1);
    }

    public boolean isDownloadComplete(Context context) {
        boolean z = true;
        String tmpFileName = String.format("%s_%d_temp.apk", context.getPackageName(), Integer.valueOf(this.mUpgradeInfo.toVersion));
        // Keeps only this version's temp and final APK, deleting every other .apk in the folder
        // (patches are untouched); an empty p_120.apk is removed so it is fetched again, and true
        // means a non-empty one exists.
        Set<String> nameSet = new HashSet();
        nameSet.add(tmpFileName);
        String mNewFileName = String.format("%s_%d.apk", context.getPackageName(), Integer.valueOf(this.mUpgradeInfo.toVersion));
        nameSet.add(mNewFileName);
        UpgradeUtils.deleteStaleApks(nameSet);
        File file = new File(UpgradeUtils.getDownloadDir().getPath(), mNewFileName);
        if (file.exists() && file.length() <= 0) {
            file.delete();
        }
        if (!file.exists() || file.length() <= 0) {
            z = false;
        }
        return z;
    }

    public int checkForUpdate(Context context) {
        // Codes read by UpgradeTask.onPostExecute: 0 offer received, with sUpgrading left set; 1
        // another round is active; 2 request failed or offered nothing.
        if (sUpgrading) {
            return 1;
        }
        sUpgrading = true;
        if (requestUpdateInfo(context)) {
            return 0;
        }
        sUpgrading = false;
        return 2;
    }

    public boolean isNewerVersion(Context context) {
        boolean result = true;
        PackageInfo info = CommonUtils.getPackageInfo2(context);
        // Installed 119 with toVersion 120 counts as newer, 120 does not; a missing package info
        // or no newer version ends the round.
        if (info == null || info.versionCode >= this.mUpgradeInfo.toVersion) {
            result = false;
            sUpgrading = false;
        }
        return result;
    }

    public void showUpdateIfAlive(Activity context) {
        // A finishing activity cannot host the dialog, so the round ends here.
        if (context.isFinishing()) {
            sUpgrading = false;
            LogHelper.info("the activity has been closed.");
            return;
        }
        showUpdateDialog(context);
    }

    protected String formatReleaseDate() {
        // Renders mReleaseTime as yyyy-MM-dd in TimeUtils.SHANGHAI_ZONE, with Locale.US keeping
        // digits fixed, into the template getDialogText gives for status 5.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(this.mReleaseTime);
        calendar.setTimeZone(TimeUtils.SHANGHAI_ZONE);
        return String.format(UpgradeUtils.getDialogText(this.mContext, 5).toString(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
    }

    public String getUpgradeMessage() {
        // The remark is rebuilt from the size each call: additionalSize 3145728 gives
        // 3145728/1024/1024 = 3.0 for the template, then a blank line and the version 120.
        if (this.mUpgradeInfo.isIncremental() && this.mUpgradeInfo.additionalSize != -1) {
            int version = this.mUpgradeInfo.toVersion;
            String remarkTemplate = this.mContext.getString(R.string.app_upgrade_additional_size, Float.valueOf(((float) this.mUpgradeInfo.additionalSize) / 1024.0f / 1024.0f));
            this.mUpgradeInfo.remark = remarkTemplate + "\n\n" + version;
        }
        return TextUtils.isEmpty(this.mUpgradeInfo.remark) ? "" : this.mUpgradeInfo.remark;
    }

    public void showUpdateDialog(Activity context) {
        // On Wi-Fi an unfinished download starts silently before the dialog shows, so the APK may
        // already be arriving when the user answers.
        if (!isDownloadComplete(context) && HttpRequester.isWifiConnected(context)) {
            sSilent = true;
            startDownload(context);
        }
        Dialog dialog = new Dialog(context, R.style.Theme_PopupMessage);
        dialog.setContentView(R.layout.upgrade_dialog);
        TextView loginPromptText = (TextView) dialog.findViewById(R.id.upgrade_text);
        loginPromptText.setMovementMethod(new ScrollingMovementMethod());
        // The release date replaces the title only when mReleaseTime is still in the future.
        if (this.mForceUpdate) {
            StringBuilder builder = new StringBuilder();
            if (this.mReleaseTime <= TimeUtils.currentTimeMillis()) {
                builder.append(context.getString(R.string.app_upgradeTitle));
            } else {
                builder.append(formatReleaseDate());
            }
            builder.append("\n\n").append(getUpgradeMessage());
            loginPromptText.setText(builder.toString());
        } else {
            loginPromptText.setText(getUpgradeMessage());
        }
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new UpgradeConfirmListener(this, context, dialog));
        dialog.findViewById(R.id.btn_no).setOnClickListener(new UpgradeDismissListener(this, context, dialog));
        if (this.mForceUpdate) {
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new UpgradeCancelListener(this));
        } else {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new UpgradeDialogCancelListener(this));
        }
        dialog.show();
    }

    public static void showDownloadedDialog(Activity context, UpgradeApkInfo upgradeInfo) {
        // Static so DownloadedRunnable can show it with just an activity and the offer; cancelling
        // either way clears sUpgrading.
        Dialog dialog = new Dialog(context, R.style.Theme_PopupMessage);
        dialog.setContentView(R.layout.upgrade_dialog);
        TextView loginPromptText = (TextView) dialog.findViewById(R.id.upgrade_text);
        loginPromptText.setText(R.string.upgrade_download_succeeded);
        // 1 is Gravity.CENTER_HORIZONTAL.
        loginPromptText.setGravity(1);
        Button installButton = (Button) dialog.findViewById(R.id.btn_yes);
        installButton.setText(R.string.app_anzhuang);
        installButton.setOnClickListener(new UpgradeInstallListener(context, upgradeInfo, dialog));
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_no);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new ResetDismissListener(dialog));
        dialog.setOnCancelListener(new ResetOnCancelListener());
        dialog.show();
    }

    public void showPatchFailedDialog(Activity context) {
        // Offers a full download after a failed patch; the download button calls startDownload,
        // and the cancel button or cancelling clears sUpgrading.
        Dialog dialog = new Dialog(context, R.style.Theme_PopupMessage);
        dialog.setContentView(R.layout.upgrade_dialog);
        TextView loginPromptText = (TextView) dialog.findViewById(R.id.upgrade_text);
        loginPromptText.setText(R.string.additional_upgrade_failed);
        loginPromptText.setGravity(1);
        Button downloadButton = (Button) dialog.findViewById(R.id.btn_yes);
        downloadButton.setText(R.string.download);
        downloadButton.setOnClickListener(new DownloadClickListener(this, context, dialog));
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_no);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new SkipClickListener(this, dialog));
        dialog.setOnCancelListener(new DeclineCancelListener(this));
        dialog.show();
    }

    protected boolean requestUpdateInfo(Context context) {
        // UPGRADE_URL's single %s takes the uuid, which is also sent among the parameters.
        String url = String.format(UpgradeUrls.UPGRADE_URL, this.mUuid);
        List<NameValuePair> params = UpgradeUtils.buildRequestParams(context, this.mUuid);
        try {
            String result = DownloadHelper.requestString(url, params, context);
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            // Stored as soon as any non-empty reply arrives, before its code or JSON is checked.
            ChannelPrefs.putLong(context, "last_version_check_time", System.currentTimeMillis());
            LogHelper.verbose("gray update result is: " + result);
            JSONObject jsonData = new JSONObject(result);
            int code = jsonData.getInt("code");
            // Only code 0 with data.newUpdate true is an offer; any other code is logged and, like
            // newUpdate false, returns false.
            if (code == 0) {
                JSONObject data = jsonData.getJSONObject("data");
                if (data.getBoolean("newUpdate")) {
                    this.mUpgradeInfo = UpgradeApkInfo.parse(data);
                    LogHelper.error(this.mUpgradeInfo != null ? this.mUpgradeInfo.toString() : "");
                    return true;
                }
            } else {
                LogHelper.error("Failed to check gray update version url, the error code is " + code);
            }
            return false;
        } catch (MalformedURLException e) {
            LogHelper.logException("error in url...", e);
            return false;
        } catch (IOException e2) {
            LogHelper.logException("error in downloading...", e2);
            return false;
        } catch (JSONException e3) {
            LogHelper.error("the json format is not expected, the exception message is " + e3.getMessage());
            return false;
        }
    }
}
