/*
 * Checks in the background whether each given SIM slot is activated for cloud sync, with a
 * progress dialog that cannot be cancelled shown while it runs. onPreExecute shows the dialog.
 * doInBackground queries activation info for each phone id and stops at the first id that fails.
 * onPostExecute hands the dialog, the result and the callback to the fragment's fields and then
 * calls processCheckPhoneResult, which reads them from there.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.miui.mmslite.R;

import mifx.miui.net.CloudClient;
import mifx.miui.net.ResultFuture2;
import mifx.miui.widget.SimpleDialogFragment;

class ActivationCheckTask extends AsyncTask<Integer, Void, MiCloudSettingsFragment.CheckResult> {
    final MiCloudSettingsFragment fragment;
    private final Activity mActivity;
    private final CheckResultCallback resultCallback;
    private SimpleDialogFragment progressDialog;

    public ActivationCheckTask(MiCloudSettingsFragment fragment, Activity activity, CheckResultCallback callback) {
        this.fragment = fragment;
        this.mActivity = activity;
        this.resultCallback = callback;
    }

    protected MiCloudSettingsFragment.CheckResult doInBackground(Integer... phoneIds) {
        for (Integer phoneId : phoneIds) {
            // The activation future is requested even when offline; its result is only waited for
            // when a network connection is reported.
            ResultFuture2<Bundle> future = CloudClient.getInstance(this.mActivity).getActivateInfo(phoneId);
            Bundle result = null;
            if (CloudClient.isNetworkConnected(this.mActivity)) {
                try {
                    result = future.getResult();
                } catch (Exception e) {
                    Log.e("MiCloudSettingsFragment", "error to get activate status", e);
                }
            }
            // Being offline and a thrown exception both leave result null, so either one ends the
            // whole check as an IO error and the remaining ids are not checked.
            if (result == null) {
                return MiCloudSettingsFragment.CheckResult.RESULT_IO_ERROR;
            }
            // Statuses 1, 2 and 4 pass and the loop moves to the next id; any other value fails,
            // including 0, which Bundle.getInt returns when the key is absent.
            switch (result.getInt("activate_status")) {
                case 1:
                case 2:
                case 4:
                    break;
                default:
                    Log.w("MiCloudSettingsFragment", "sim " + phoneId + " not activated");
                    return MiCloudSettingsFragment.CheckResult.RESULT_NOT_ACTIVATED;
            }
        }
        // Also reached when no ids are passed, so an empty call reports OK.
        return MiCloudSettingsFragment.CheckResult.RESULT_OK;
    }

    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the dialog is kept in a field so
        // onPostExecute can pass it to the fragment.
        this.progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setCancelable(false).setMessage(this.fragment.getString(R.string.sync_enabling)).create();
        this.progressDialog.show(this.mActivity.getFragmentManager(), "CheckPhoneProgress");
    }

    protected void onPostExecute(MiCloudSettingsFragment.CheckResult result) {
        // Set first so that processCheckPhoneResult can reach the dialog this task showed.
        // After a saved state the result is held too, and onResume delivers it.
        this.fragment.mCheckPhoneProgressDialog = this.progressDialog;
        this.fragment.mPendingCheckResult = result;
        this.fragment.mPendingCheckCallback = this.resultCallback;
        this.fragment.processCheckPhoneResult();
    }
}
