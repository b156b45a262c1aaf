/*
 * Runs the upgrade download off the main thread through DownloadHelper, saving to fileName in the
 * upgrade download directory with UpgradeDownloadCallback reporting back to the controller, and
 * clears the controller's shared downloading and silent flags afterwards.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.os.AsyncTask;

import com.xiaomi.mms.gray.utils.DownloadHelper;

import java.io.File;

class UpgradeDownloadTask extends AsyncTask<Void, Void, Void> {

    final UpgradeController manager;
    final String fileName;
    final String downloadUrl;
    final Activity activity;

    UpgradeDownloadTask(UpgradeController manager,
            String fileName, String downloadUrl, Activity activity) {
        this.manager = manager;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File file = new File(UpgradeUtils.getDownloadDir(), fileName);
        DownloadHelper.download(manager.mContext, "upgrade", downloadUrl, file,
                new UpgradeDownloadCallback(this), false, true);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread after doInBackground returns, so both shared flags
        // are reset there once the download call has come back.
        UpgradeController.sDownloading = false;
        UpgradeController.sSilent = false;
    }
}
