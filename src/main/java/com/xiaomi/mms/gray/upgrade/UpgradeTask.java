/*
 * Runs one update check off the UI thread and turns its result code into UI: onPreExecute may show
 * a cancellable progress dialog, doInBackground calls checkForUpdate, and onPostExecute shows the
 * update dialog or a toast. mShowProgress separates a user-started check, which reports every
 * outcome, from a quiet one that speaks only when an update can be shown.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.miui.mmslite.R;
import com.xiaomi.mms.channel.common.network.HttpRequester;

import app.log.StorageUtils;

public class UpgradeTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Lets TaskCancelListener cancel this task.
     */
    final UpgradeTask mSelf;
    private final Activity mContext;
    private ProgressDialog mProgressDialog;
    private boolean mShowProgress = true;
    final UpgradeController mUpgrader;

    public UpgradeTask(Activity context, UpgradeController upgrader, boolean showProgress) {
        this.mContext = context;
        this.mUpgrader = upgrader;
        this.mSelf = this;
        this.mProgressDialog = null;
        this.mShowProgress = showProgress;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.mUpgrader.checkForUpdate(this.mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.mShowProgress) {
            this.mProgressDialog = ProgressDialog.show(this.mContext, null, this.mContext.getResources().getText(R.string.check_upgrading));
            this.mProgressDialog.setCancelable(true);
            this.mProgressDialog.setOnCancelListener(new TaskCancelListener(this));
            this.mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (this.mShowProgress && this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
        if (result.intValue() == 0) {
            if (this.mUpgrader.isNewerVersion(this.mContext)) {
                // Low space is only a warning; the update dialog can still follow.
                if (this.mShowProgress && StorageUtils.isLowSpace()) {
                    Toast.makeText(this.mContext.getApplicationContext(), this.mContext.getString(R.string.SDcard_tip_is_full), Toast.LENGTH_LONG).show();
                }
                // Reads as (mShowProgress && isRemoved()) || isUnmounted(): unmounted storage
                // blocks the dialog even in a quiet check, removed storage only when progress is
                // shown.
                if ((this.mShowProgress && StorageUtils.isRemoved()) || StorageUtils.isUnmounted()) {
                    Toast.makeText(this.mContext.getApplicationContext(), this.mContext.getString(R.string.SDcard_tip_when_upgrade), Toast.LENGTH_LONG).show();
                } else {
                    this.mUpgrader.showUpdateIfAlive(this.mContext);
                }
            } else if (this.mShowProgress) {
                Toast.makeText(this.mContext, R.string.no_upgrading, Toast.LENGTH_SHORT).show();
            }
        } else if (result.intValue() == 2 && this.mShowProgress) {
            if (HttpRequester.isNetworkAvailable(this.mContext)) {
                Toast.makeText(this.mContext, R.string.no_upgrading, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        } else if (result.intValue() == 1 && this.mShowProgress) {
            Toast.makeText(this.mContext, R.string.is_upgrading, Toast.LENGTH_SHORT).show();
        }

        super.onPostExecute(result);
    }
}
